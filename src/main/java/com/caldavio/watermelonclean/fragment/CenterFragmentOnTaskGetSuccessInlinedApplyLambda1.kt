package com.caldavio.watermelonclean.fragment

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.caldavio.watermelonclean.R
import com.caldavio.watermelonclean.bean.RocketDialogBean

class CenterFragmentOnTaskGetSuccessInlinedApplyLambda1(val bean:RocketDialogBean,val fragment:CenterFragment):(View) -> Unit{
    override fun invoke(it:View) {
        it.findViewById<ImageView>(R.id.iv_dissmis).setOnClickListener {
            fragment.baseFragmentDialog.dismiss()
            fragment.fetchData()
        }

        it.findViewById<TextView>(R.id.tv_double_get).setOnClickListener {
            fragment.taskByIdPresenter.doubleGet(bean.id.toString())
        }
    }
}
