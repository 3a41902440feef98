package com.caldavio.common.base

/**
 * 页面（Activity / Fragment）对 Presenter 暴露的公共能力
 */
interface BaseView {
    fun hideLoading()
    fun isDestory(): Boolean
}
