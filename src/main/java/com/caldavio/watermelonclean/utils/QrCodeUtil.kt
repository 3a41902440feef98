/*
 * Draws text as a QR code bitmap with ZXing. The content is encoded into a bit matrix of the
 * requested size. Each set module is painted codeColor and every other cell backgroundColor. The
 * pixel array is then copied into an ARGB_8888 bitmap. It returns null for null or empty content
 * or when encoding throws WriterException.
 */
package com.caldavio.watermelonclean.utils

import android.graphics.Bitmap
import android.graphics.Color
import com.google.zxing.BarcodeFormat
import com.google.zxing.EncodeHintType
import com.google.zxing.WriterException
import com.google.zxing.qrcode.QRCodeWriter
import java.util.Hashtable
import kotlin.jvm.JvmOverloads

object QrCodeUtil {
    /**
     * Produces Java overloads, so Java callers can leave out the trailing arguments that have
     * defaults.
     */
    @JvmOverloads
    fun creatQRCode(content: CharSequence?, width: Int = 800, height: Int = 800, border: Int = 0, backgroundColor: Int = Color.WHITE, codeColor: Int = Color.BLACK): Bitmap? {
        try {
            if (content == null || "" == content || content.length < 1) {
                return null
            }
            val hints = Hashtable<EncodeHintType, String>()
            hints[EncodeHintType.CHARACTER_SET] = "utf-8" //设置编码方式为utf-8
            // The margin hint is passed as a string. The default border of 0 asks for no quiet
            // zone around the code.
            hints[EncodeHintType.MARGIN] = "" + border
            var bitMatrix = QRCodeWriter().encode("" + content.toString(), BarcodeFormat.QR_CODE, width, height, hints)
            // Pixels are stored row by row at index y * width + x. For example, x = 3, y = 2 at
            // width 800 gives 1603.
            val pixels = IntArray(width * height)
            for (y in 0 until height) {
                for (x in 0 until width) {
                    if (bitMatrix.get(x, y)) {
                        //添加二维码颜色
                        pixels[y * width + x] = codeColor
                    } else {
                        //添加二维码的背景颜色
                        pixels[y * width + x] = backgroundColor
                    }
                }
            }
            val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
            bitmap.setPixels(pixels, 0, width, 0, 0, width, height)
            return bitmap
        } catch (e: WriterException) {
            e.printStackTrace()
        }

        return null
    }
}
