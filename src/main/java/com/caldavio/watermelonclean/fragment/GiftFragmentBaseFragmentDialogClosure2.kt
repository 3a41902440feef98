package com.caldavio.watermelonclean.fragment

import com.caldavio.watermelonclean.dialog.RocketDialog

object GiftFragmentBaseFragmentDialogClosure2 : () -> RocketDialog {
    override fun invoke(): RocketDialog = RocketDialog()
}
