/*
 * Loads images into ImageViews with Glide. Each load is center-cropped and shows the default
 * placeholder drawable until the image arrives. The methods differ only by the Activity or
 * Fragment whose lifecycle owns the request and by the source, which is a URL string, a file path
 * or a Uri. The path and Uri versions catch any exception thrown while the load starts and only
 * log its message.
 */
package com.caldavio.watermelonclean.utils

import android.net.Uri
import android.widget.ImageView
import androidx.fragment.app.Fragment
import com.bumptech.glide.Glide
import com.frank.wallet.base.BaseActivity
import com.caldavio.common.base.utils.LogUtil
import com.caldavio.watermelonclean.R
import java.io.File

object GlideUtil {

    fun loadImgInActivity(activity: BaseActivity, url: String, imageView: ImageView) {
        Glide.with(activity).load(url).centerCrop().placeholder(R.drawable.shape_pic_placeholder_default).into(imageView)
    }

    fun loadImgInFragment(fragment: Fragment, url: String, imageView: ImageView) {
        Glide.with(fragment).load(url).centerCrop().placeholder(R.drawable.shape_pic_placeholder_default).into(imageView)
    }

    fun loadImgPathInFragment(fragment: Fragment, path: String, imageView: ImageView) {
        try {
            // The path is wrapped in a File so Glide reads it from local storage instead of
            // treating it as a URL.
            Glide.with(fragment).load(File(path)).centerCrop().placeholder(R.drawable.shape_pic_placeholder_default).into(imageView)
        } catch (e: Exception) {
            LogUtil.d((e.message ?: ""))
        }
    }

    fun loadImgUriInFragment(fragment: Fragment, uri: Uri, imageView: ImageView) {
        try {
            Glide.with(fragment).load(uri).centerCrop().placeholder(R.drawable.shape_pic_placeholder_default).into(imageView)
        } catch (e: Exception) {
            LogUtil.d((e.message ?: ""))
        }
    }
}
