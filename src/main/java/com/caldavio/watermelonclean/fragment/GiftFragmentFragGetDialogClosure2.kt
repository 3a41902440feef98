package com.caldavio.watermelonclean.fragment

import com.caldavio.watermelonclean.dialog.FragGetDialog

object GiftFragmentFragGetDialogClosure2 : () -> FragGetDialog {
    override fun invoke(): FragGetDialog = FragGetDialog()
}
