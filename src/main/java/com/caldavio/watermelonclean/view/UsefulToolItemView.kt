/*
 * Builds a tool tile by inflating view_useful_tool_item and styling it from utiv_* XML attributes:
 * background, name, description text and colour, icon, and two optional badges. Both constructors
 * call initData, which reads each colour and badge flag with a default, so those are always
 * applied. Name, description and icon keep the layout's own content when their attributes are
 * missing. The TypedArray is recycled at the end, so any new attribute read must go before that
 * call.
 */
package com.caldavio.watermelonclean.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.caldavio.watermelonclean.R

class UsefulToolItemView : RelativeLayout {

    /**
     * Inflation attaches the layout to this view the first time initData reads this property.
     */
    private val view: View by lazy {
        View.inflate(context, R.layout.view_useful_tool_item, this)
    }
    val TAG = "UsefulToolItemView"

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {
        initData(attrs)
    }

    constructor(
        context: Context?,
        attrs: AttributeSet?,
        defStyleAttr: Int
    ) : super(context, attrs, defStyleAttr) {
        initData(attrs)
    }

    private fun initData(attrs: AttributeSet?) {
        val typedArray =
            context.obtainStyledAttributes(attrs, R.styleable.UsefulToolItemView)
        // Without utiv_bgColor the container is set to white, overriding any background given in
        // the layout.
        val bgColor = typedArray.getColor(
            R.styleable.UsefulToolItemView_utiv_bgColor,
            ContextCompat.getColor(context, R.color.white)
        )
        view.findViewById<ConstraintLayout>(R.id.cl_utiv_container).setBackgroundColor(bgColor)

        val name = typedArray.getString(R.styleable.UsefulToolItemView_utiv_name)
        name?.run {
            view.findViewById<TextView>(R.id.tv_name).text = name
        }

        val des = typedArray.getString(R.styleable.UsefulToolItemView_utiv_desc)
        des?.run {
            view.findViewById<TextView>(R.id.tv_des).text = des
        }

        // The description colour defaults to grey11 and is applied even when utiv_desc is absent.
        val descColor = typedArray.getColor(
            R.styleable.UsefulToolItemView_utiv_descColor,
            ContextCompat.getColor(context, R.color.grey11)
        )
        view.findViewById<TextView>(R.id.tv_des).setTextColor(descColor)

        // Both badges default to hidden, and visibility is written in both branches, so the
        // layout's setting is always replaced. For example, utiv_rightTopDot=true shows iv_dot,
        // and leaving it out hides it.
        val isLeftTopMark =
            typedArray.getBoolean(R.styleable.UsefulToolItemView_utiv_leftTopMark, false)
        if (isLeftTopMark) {
            view.findViewById<ImageView>(R.id.iv_mark).visibility = View.VISIBLE
        } else {
            view.findViewById<ImageView>(R.id.iv_mark).visibility = View.GONE
        }

        val isRightTopDotMark =
            typedArray.getBoolean(R.styleable.UsefulToolItemView_utiv_rightTopDot, false)
        if (isRightTopDotMark) {
            view.findViewById<ImageView>(R.id.iv_dot).visibility = View.VISIBLE
        } else {
            view.findViewById<ImageView>(R.id.iv_dot).visibility = View.GONE
        }

        // getDrawable yields null when utiv_icon is unset, and then iv_icon keeps whatever image
        // the layout gives it.
        val icon = typedArray.getDrawable(R.styleable.UsefulToolItemView_utiv_icon)
        icon?.run {
            view.findViewById<ImageView>(R.id.iv_icon).setImageDrawable(icon)
        }
        typedArray.recycle()
    }
}
