package com.caldavio.watermelonclean.view

import android.graphics.Path

object DashboardViewPathPointerClosure2 : () -> Path {
  override fun invoke(): Path {
    return Path()
  }
}
