/*
 * Lets callers attach ViewPager page listeners and EditText text watchers by passing only the
 * lambdas they need. Each registration builds one anonymous listener that forwards every callback
 * to its lambda, and omitted lambdas default to no-ops. It also formats a Long timestamp as text.
 */
package com.caldavio.watermelonclean.utils

import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText
import androidx.viewpager.widget.ViewPager
import java.text.SimpleDateFormat

/**
 * A single trailing lambda binds to onSelected, the last parameter. Each call adds another
 * listener, and nothing is returned for removing it later.
 */
fun ViewPager.addOnPageChangeListener(
    onScrolled: (position: Int, positionOffset: Float, positionOffsetPixels: Int)->Unit = {_,_,_->},
    onScrollStateChanged: (state: Int)->Unit = {_->},
    onSelected: (position: Int)->Unit = {_->}
)= addOnPageChangeListener(object : ViewPager.OnPageChangeListener{
    override fun onPageScrollStateChanged(state: Int) {
        onScrollStateChanged.invoke(state)
    }

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
        onScrolled.invoke(position,positionOffset,positionOffsetPixels)
    }

    override fun onPageSelected(position: Int) {
        onSelected.invoke(position)
    }
})

/**
 * A single trailing lambda binds to afterChanged. Each call adds a new watcher, and earlier ones
 * stay attached.
 */
fun EditText.addTextChangedListener(
    beforeChanged: (text: CharSequence?, start: Int, count: Int, after:Int)->Unit = {_,_,_, _->},
    onChanged: (text: CharSequence?, start: Int, before: Int, count: Int)->Unit = {_,_,_,_ ->},
    afterChanged: (editable: Editable?)->Unit = {_->}
)= addTextChangedListener(object :TextWatcher{
    override fun afterTextChanged(s: Editable?) {
        afterChanged.invoke(s)
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
        beforeChanged.invoke(s, start, count, after)
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        onChanged.invoke(s, start, before, count)
    }
})

/**
 * Treats the receiver as epoch milliseconds and formats it in the default time zone and locale,
 * making a new formatter per call. For example, 0 in UTC gives "1970-01-01 00:00:00".
 */
fun Long.transToString():String{
    val format = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
    return format.format(this)
}
