/*
 * Draws a speed-style gauge: a 240° white track with a gradient-coloured arc over the first
 * `percent` of it, tick marks with size labels, a pointer and a centre knob. `onSizeChanged` sizes
 * the arc rectangle and installs the gradient shader. `onDraw` then moves the origin to the view
 * centre and paints every layer in one pass. Setting `percent` triggers a redraw.
 */
package com.caldavio.watermelonclean.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.graphics.SweepGradient
import android.util.AttributeSet
import android.view.View
import app.util.mapInt
import me.jessyan.autosize.utils.AutoSizeUtils

class DashboardView : View {

    constructor(context: Context?) : super(context)

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    )

    private var mWidth: Int = 0

    private var mHeight: Int = 0

    /**
     * Labels are read by `it / tikeGroup` on every tikeGroup-th tick, so `mTikeCount` must keep
     * that index below this array's size.
     */
    private val tikeStrArray = arrayOf("0K", "128K", "256K", "512K", "1M", "5M", "10M")

    private val tikeGroup = 10
    private val mTikeCount = mapInt(tikeStrArray.size, 1, tikeGroup, 1)

    /**
     * 内圆圈
     */
    val mInnerRectF: RectF by lazy {
        RectF()
    }

    /**
     * 外圆圈
     */
    val mOuterRectF: RectF by lazy {
        RectF()
    }

    /**
     * 底部进度底色
     */
    val paintProgressBackground: Paint by lazy {
        Paint()
    }

    /**
     * 彩色进度条画笔
     */
    val paintProgress: Paint by lazy {
        Paint()
    }

    /**
     * 中心圈笔
     */
    val paintCenterCircle: Paint by lazy {
        Paint()
    }

    val paintCenterRing: Paint by lazy {
        Paint()
    }

    /**
     * 指针画笔
     */
    val paintPointer: Paint by lazy {
        Paint()
    }

    /**
     * 刻度线画笔
     */
    val paintNum: Paint by lazy {
        Paint()
    }

    /**
     * 刻度文字画笔
     */
    val paintTikeStr: Paint by lazy {
        Paint()
    }

    /**
     * 指针路径
     */
    val pathPointer: Path by lazy {
        Path()
    }


    /**
     * 进度绘制宽度 30dp
     */
    val mStrokeWidth = AutoSizeUtils.dp2px(context, 30f)

    /**
     * 底部进度起始位置 90 + (360 - 240) / 2 = 150度
     */
    private val START_ARC = 150F

    /**
     * 底部进度绘制弧度 240度
     */
    private val DURING_ARC = 240F

    /**
     * 进度
     */
    var percent = 0.8f
        set(value) {
            // Each assignment requests a redraw, even when the value is unchanged or out of range;
            // `drawArc` clamps it later.
            field = value
            invalidate()
        }

    /**
     * 指针圆的部分长度 20dp
     */
    private val pointerOuterCirclePartLen = AutoSizeUtils.dp2px(context, 20f).toFloat()


    var oldPercent = 0F

    /**
     * 刻度长线长度
     */
    val tikeLenLong = 50F

    /**
     * 刻度短线长度
     */
    val tikeLenShort = 30F

    /**
     * 中心圆半径
     */
    private val mMinCircleRadius = AutoSizeUtils.dp2px(context, 18f)

    /**
     * 中心圆环半径
     */
    private val mMinRingRadius = AutoSizeUtils.dp2px(context, 30f)

    /**
     * Kotlin runs initializers in textual order, so `mStrokeWidth` has to be declared above this
     * block to be set when the paints read it.
     */
    init {
        //绘制没数据部分的paint
        paintProgressBackground.run {
            //抗锯齿
            isAntiAlias = true
            //描边宽度
            strokeWidth = mStrokeWidth.toFloat()
            //STROKE 描边 FILL 填充 FILL_AND_STROKE 描边加填充
            style = Paint.Style.STROKE
            color = Color.WHITE
        }

        //绘制有数据部分的paint
        paintProgress.run {
            //抗锯齿
            isAntiAlias = true
            //描边宽度
            strokeWidth = mStrokeWidth.toFloat()
            //STROKE 描边 FILL 填充 FILL_AND_STROKE 描边加填充
            style = Paint.Style.STROKE

        }
        paintCenterCircle.run {
            color = Color.WHITE
            isAntiAlias = true
        }
        paintCenterRing.run {
            isAntiAlias = true
            color = Color.parseColor("#40ffffff")
        }

        paintPointer.run {
            isAntiAlias = true
            color = Color.parseColor("#28CBF5")
        }
        paintNum.run {
            isAntiAlias = true
            color = Color.WHITE
            strokeWidth = 2f
        }
        paintTikeStr.run {
            isAntiAlias = true
            textAlign = Paint.Align.CENTER
            color = Color.WHITE
            //sp转像素
            textSize = AutoSizeUtils.sp2px(context, 12f).toFloat()
        }
    }

    /**
     * Three colours with null positions sit at 0, 0.5 and 1 of the sweep, so the last colour meets
     * the first one again.
     */
    private val gradientColors by lazy {
        intArrayOf(
            Color.parseColor("#12C2D8"),
            Color.parseColor("#6DD400"),
            Color.parseColor("#FFAA00")
        )
    }


    /**
     * All coordinates are relative to the view centre after the translate. Angles follow Canvas,
     * where 0° points right and positive angles turn clockwise.
     */
    private fun drawArc(canvas: Canvas?) {
        canvas?.run {
            //把原点移到画布中心
            translate((width / 2f), (height / 2f))

            drawArc(mOuterRectF, START_ARC, DURING_ARC, false, paintProgressBackground)

            // Writing through the setter requests one more draw. That pass sees an in-range value,
            // so it doesn't clamp again.
            if (percent > 1f) {
                percent = 1f
            }

            if (percent <= 0f) {
                percent = 0f
            }

            // The sweep scales with `percent`, e.g. 0.5 draws 120°, ending at the top (270°).
            drawArc(mOuterRectF, START_ARC, DURING_ARC * percent, false, paintProgress)

            // Ticks are drawn pointing up, which is 270°. Turning by -120° aims tick 0 at the 150°
            // start of the arc.
            save()
            //这么计算的来源：透明区域就是起始角度: 150,用180
            rotate(-(180f - START_ARC + 90f), 0f, 0f)
            //最短刻度绘制的起始点: 高度一半的负数 + 防止过曲线去描底部一半宽度
            val startY = -mHeight / 2 + 3 * mStrokeWidth / 2

            //计算每次刻度的度数
            val tikeArc = DURING_ARC / (mTikeCount - 1).toFloat()
            // `startY` is integer maths, e.g. a height of 600 and a 90 px stroke give -300 + 135 =
            // -165. In a square view that puts the ticks half a stroke inside the arc. Each tick
            // turns a further `tikeArc`, so the last one lands at 390°, which is 30°.
            repeat(mTikeCount) {
                save()

                rotate(tikeArc * it, 0f, 0f)
                // Long ticks carry a label placed one font height further toward the centre. The
                // label rotates with its tick.
                if (it == 0 || it % tikeGroup == 0) {
                    drawLine(0f, startY.toFloat(), 0f, startY + tikeLenLong, paintNum)
                    drawText(
                        tikeStrArray[it / tikeGroup],
                        -0f,
                        startY + tikeLenLong + (paintTikeStr.fontMetricsInt.bottom - paintTikeStr.fontMetricsInt.top),
                        paintTikeStr
                    )
                } else {
                    // Short ticks share the inner end of the long ticks, so every tick lines up on
                    // the side facing the centre.
                    drawLine(
                        0f,
                        startY + tikeLenLong - tikeLenShort,
                        0f,
                        startY + tikeLenLong,
                        paintNum
                    )
                }
                restore()
            }
            restore()

            // The path points along +y, which is 90°, so rotating by angle minus 90 aims it at 150
            // + 240·percent; e.g. 0.5 gives a 180° turn, pointing to the top.
            save()
            //指针开始已经被移位了，需要先还原
            rotate(START_ARC + DURING_ARC * percent - (180 - 90), 0f, 0f)

            // The triangle's base is as wide as the centre circle's radius, and its tip reaches
            // 20dp past the ring.
            pathPointer.reset()
            pathPointer.moveTo(-mMinCircleRadius.toFloat() / 2, 0f)
            pathPointer.lineTo(0f, mMinRingRadius + pointerOuterCirclePartLen)
            pathPointer.lineTo(mMinCircleRadius.toFloat() / 2, 0f)
            pathPointer.close()

            drawPath(pathPointer, paintPointer)
            restore()

            // The opaque circle is drawn last so it covers the pointer's base.
            drawCircle(0f, 0f, mMinRingRadius.toFloat(), paintCenterRing)
            drawCircle(0f, 0f, mMinCircleRadius.toFloat(), paintCenterCircle)
        }
    }

    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)
        drawArc(canvas)
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // 宽高
        mWidth = w
        mHeight = h

        // Half the stroke is subtracted so the stroke's outer edge meets the view's left and right
        // edges. Height is not used here.
        val radius = (w / 2F - paintProgressBackground.strokeWidth * 0.5f)
        mOuterRectF.run {
            left = -radius
            top = -radius
            right = radius
            bottom = radius
        }

        // The 90° pre-rotation moves the gradient's start to the bottom. The track's 150° start
        // then sits a third of the way from cyan to green, and the top is pure green.
        val sweep = SweepGradient(0f, 0f, gradientColors, null)
        val matrix = Matrix().apply {
            preRotate(90f, 0f, 0f)
        }
        sweep.setLocalMatrix(matrix)
        paintProgress.shader = sweep
    }
}
