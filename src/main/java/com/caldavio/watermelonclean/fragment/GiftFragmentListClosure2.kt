package com.caldavio.watermelonclean.fragment

object GiftFragmentListClosure2 : () -> MutableList<Int> {
    override fun invoke(): MutableList<Int> = ArrayList<Int>()
}
