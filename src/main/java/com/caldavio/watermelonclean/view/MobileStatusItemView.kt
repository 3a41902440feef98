/*
 * Builds a status row by inflating view_mobile_status_item into this RelativeLayout. It fills the
 * top and bottom labels, button text, button colour and icon from the MobileStatusItemView
 * styleable attributes. Both constructors call initData once. Property initializers run before
 * that body, so the lazy view is ready when initData first reads it. Afterwards, topText and
 * bottomText push new strings straight to the same TextViews.
 */
package com.caldavio.watermelonclean.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.caldavio.watermelonclean.R

class MobileStatusItemView : RelativeLayout {

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {
        initData(attrs)
    }

    /**
     * The setter writes the label, but the backing field starts empty and changes only through
     * assignment here, because initData sets the TextView directly.
     */
    var topText: String = ""
        set(value) {
            field = value
            view.findViewById<TextView>(R.id.tv_top).text = value
        }
    var bottomText: String = ""
        set(value) {
            field = value
            view.findViewById<TextView>(R.id.tv_bottom).text = value
        }
    /**
     * The first read inflates the layout with this as root and attaches its children to this view;
     * findViewById then searches those children.
     */
    private val view: View by lazy {
        View.inflate(context, R.layout.view_mobile_status_item, this)
    }
    val TAG = "MobileStatusItemView"

    constructor(
        context: Context?,
        attrs: AttributeSet?,
        defStyleAttr: Int
    ) : super(context, attrs, defStyleAttr) {
        initData(attrs)
    }

    private fun initData(attrs: AttributeSet?) {
        val typedArray =
            context.obtainStyledAttributes(attrs, R.styleable.MobileStatusItemView)

        val topLabel = typedArray.getString(R.styleable.MobileStatusItemView_msiv_topText)
        topLabel?.run {
            view.findViewById<TextView>(R.id.tv_top).text = this
        }

        val bottomLabel = typedArray.getString(R.styleable.MobileStatusItemView_msiv_bottomText)
        bottomLabel?.run {
            view.findViewById<TextView>(R.id.tv_bottom).text = this
        }

        val btText = typedArray.getString(R.styleable.MobileStatusItemView_msiv_buttonText)
        btText?.run {
            view.findViewById<TextView>(R.id.tv_bt_text).text = btText
        }

        // The button background is always set; without msiv_buttonColor it falls back to blue01.
        val btColor = typedArray.getColor(
            R.styleable.MobileStatusItemView_msiv_buttonColor,
            ContextCompat.getColor(context, R.color.blue01)
        )
        view.findViewById<TextView>(R.id.tv_bt_text).setBackgroundColor(btColor)

        val icon = typedArray.getDrawable(R.styleable.MobileStatusItemView_msiv_icon)
        icon?.run {
            view.findViewById<ImageView>(R.id.iv_icon).setImageDrawable(icon)
        }
        // Hands the TypedArray back to the framework, so no attribute may be read from it after
        // this line.
        typedArray.recycle()
    }
}
