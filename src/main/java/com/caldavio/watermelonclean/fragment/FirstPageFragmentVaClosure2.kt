package com.caldavio.watermelonclean.fragment

import android.animation.ValueAnimator
import com.caldavio.watermelonclean.utils.CommonUtil

object FirstPageFragmentVaClosure2:()->ValueAnimator{
    override fun invoke(): ValueAnimator {
        return ValueAnimator.ofInt(0, CommonUtil.getGarbageLeft())
    }
}
