/*
 * A two-part footer view built on LinearLayout, with a top-left, a top-right and a bottom label,
 * each set from XML attributes or in code. Both constructors read the attributes through initData,
 * and every setter stores its value and then writes it into the matching TextView of the inflated
 * layout.
 */
package com.caldavio.watermelonclean.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.caldavio.watermelonclean.R

class AnimBottomDescView : LinearLayout {
    val TAG = "AnimBottomDescView"

    /**
     * The layout inflates on first access; because initData always calls the setters, it is
     * attached during construction.
     */
    private val view: View by lazy {
        View.inflate(context, R.layout.view_anim_bottom, this)
    }

    var leftTopText = ""
        set(value) {
            field = value
            view.findViewById<TextView>(R.id.tv_top_left).text = value
        }
    var rightTopText = ""
        set(value) {
            field = value
            view.findViewById<TextView>(R.id.tv_top_right).text = value
        }
    var bottomText = ""
        set(value) {
            field = value
            view.findViewById<TextView>(R.id.tv_bottom_text).text = value
        }

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {
        initData(attrs)
    }

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        initData(attrs)
    }


    private fun initData(attrs: AttributeSet?) {
        val array = context.obtainStyledAttributes(
            attrs,
            R.styleable.AnimBottomDescView
        )
        // A missing attribute gives null, so "" is used; the setter still runs and clears the
        // label.
        leftTopText = array.getString(R.styleable.AnimBottomDescView_abdv_topLeftText) ?: ""
        rightTopText = array.getString(R.styleable.AnimBottomDescView_abdv_topRightText) ?: ""
        bottomText = array.getString(R.styleable.AnimBottomDescView_abdv_bottomText) ?: ""
        // Recycle only after all reads, since the array must not be used afterwards.
        array.recycle()
    }

}
