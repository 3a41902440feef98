/*
 * Draws a battery: an outlined body, a cap centred on top, and an inner bar whose height follows
 * level. setBattery clamps the value and redraws.
 */
package com.caldavio.watermelonclean.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import me.jessyan.autosize.utils.AutoSizeUtils

/**
 * 电池：外框、正极帽，电量自下而上填充（低于 20% 红色）
 */
class BatteryView : View {

    constructor(context: Context?) : super(context)

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    /** 当前电量 0..100 */
    var level = 0
        /**
         * Only setBattery changes it, clamped to 0..100.
         */
        private set

    private val stroke = AutoSizeUtils.dp2px(context, 3f).toFloat()

    private val paintFrame = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeWidth = stroke
        color = Color.WHITE
    }
    private val paintFill = Paint(Paint.ANTI_ALIAS_FLAG)
    private val body = RectF()

    fun setBattery(battery: Int) {
        level = battery.coerceIn(0, 100)
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val cap = height * 0.08f
        // The top 8 percent of the height is the cap. The body is inset by half the stroke so the
        // outline is not clipped.
        body.set(stroke / 2, cap + stroke / 2, width - stroke / 2, height - stroke / 2)
        canvas.drawRoundRect(body, stroke * 2, stroke * 2, paintFrame)
        paintFill.color = Color.WHITE
        canvas.drawRect(width * 0.35f, 0f, width * 0.65f, cap, paintFill)
        // 电量部分
        val gap = stroke * 2
        // With a 6 px stroke on a 200 px view, the body spans 19 to 197 and the gap is 12, so
        // level 50 puts the top at 197 - 12 - 77 = 108.
        val top = body.bottom - gap - (body.height() - 2 * gap) * level / 100f
        // Level 20 and below is drawn red.
        paintFill.color = if (level <= 20) Color.RED else Color.GREEN
        canvas.drawRect(body.left + gap, top, body.right - gap, body.bottom - gap, paintFill)
    }
}
