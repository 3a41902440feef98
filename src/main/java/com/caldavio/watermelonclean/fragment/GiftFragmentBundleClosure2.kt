package com.caldavio.watermelonclean.fragment

import android.os.Bundle

object GiftFragmentBundleClosure2 : () -> Bundle {
    override fun invoke(): Bundle = Bundle()
}
