/*
 * Builds a settings row by inflating view_setting_item, then uses siv_* XML attributes to show
 * either a right arrow or an on/off Switch. In switch mode, siv_checked sets the Switch's starting
 * state, and each toggle is forwarded to the lambda stored by setOnCheckedChangeListener. That
 * lambda is looked up at every toggle, so it can be set at any time after construction. Rows
 * without siv_isSwitch show the arrow and hide the Switch.
 */
package com.caldavio.watermelonclean.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.CompoundButton
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.Switch
import android.widget.TextView
import com.caldavio.watermelonclean.R

class SettingItemView : RelativeLayout {

    private val view: View by lazy {
        View.inflate(context, R.layout.view_setting_item, this)
    }
    val TAG = "SettingItemView"
    /**
     * Holds the toggle callback; it is null until setOnCheckedChangeListener runs, and toggles
     * before then are dropped.
     */
    private var mOnCheckedChangeListener: ((buttonView: CompoundButton, isChecked: Boolean) -> Unit)? =
        null

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {
        initData(attrs)
    }

    private fun initData(attrs: AttributeSet?) {
        val typedArray =
            context.obtainStyledAttributes(attrs, R.styleable.SettingItemView)

        val name = typedArray.getString(R.styleable.SettingItemView_siv_name)
        name?.run {
            view.findViewById<TextView>(R.id.tv_setting_name).text = name
        }

        // Defaults to false, so a row shows the arrow unless the attribute is explicitly true.
        val isSwitch = typedArray.getBoolean(R.styleable.SettingItemView_siv_isSwitch, false)
        if (isSwitch) {
            view.findViewById<ImageView>(R.id.iv_setting_arrow_right).visibility = View.GONE
            view.findViewById<Switch>(R.id.switch_setting_onoff).visibility = View.VISIBLE
            val isChecked = typedArray.getBoolean(R.styleable.SettingItemView_siv_checked, false)
            // The starting state is assigned before the listener is attached, so this assignment
            // never reaches the callback.
            view.findViewById<Switch>(R.id.switch_setting_onoff).isChecked = isChecked
            view.findViewById<Switch>(R.id.switch_setting_onoff)
                .setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener {
                    override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
                        // The safe call reads whichever lambda is stored at the moment of the
                        // toggle.
                        mOnCheckedChangeListener?.invoke(buttonView!!, isChecked)
                    }
                })
        } else {
            view.findViewById<ImageView>(R.id.iv_setting_arrow_right).visibility = View.VISIBLE
            view.findViewById<Switch>(R.id.switch_setting_onoff).visibility = View.GONE
        }
        typedArray.recycle()
    }

    /**
     * Replaces any earlier callback, since only one is held. On arrow rows it never fires, because
     * their Switch gets no listener.
     */
    fun setOnCheckedChangeListener(block: (buttonView: CompoundButton, isChecked: Boolean) -> Unit) {
        mOnCheckedChangeListener = block
    }

    constructor(
        context: Context?,
        attrs: AttributeSet?,
        defStyleAttr: Int
    ) : super(context, attrs, defStyleAttr) {
        initData(attrs)
    }
}
