/*
 * A LinearLayout that shows a top and a bottom string from an inflated layout. Each constructor
 * reads both strings from XML attributes in initData, and each setter stores its value and copies
 * it into its TextView.
 */
package com.caldavio.watermelonclean.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.caldavio.watermelonclean.R

class AnimEndView : LinearLayout {
    val TAG = "AnimEndView"

    /**
     * Inflation happens on first access, which the setters in initData trigger during
     * construction.
     */
    private val view: View by lazy {
        View.inflate(context, R.layout.view_anim_end, this)
    }

    var topText: String = ""
        set(value) {
            field = value
            view.findViewById<TextView>(R.id.tv_top_anim_end).text = value
        }
    var bottomText: String = ""
        set(value) {
            field = value
            view.findViewById<TextView>(R.id.tv_bottom_anim_end).text = value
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

    private fun initData(attrs : AttributeSet?) {
        val array = context.obtainStyledAttributes(
            attrs, R.styleable.AnimEndView
        )
        // An absent attribute becomes "", so the setter still runs and the label shows empty text.
        topText = array.getString(R.styleable.AnimEndView_aev_topText) ?: ""
        bottomText = array.getString(R.styleable.AnimEndView_aev_bottomText) ?: ""
        array.recycle()
    }
}
