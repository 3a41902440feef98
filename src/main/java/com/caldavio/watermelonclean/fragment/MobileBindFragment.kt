/*
 * Lets the user bind a mobile number by requesting an SMS code and then submitting it with the
 * number. Text watchers on the phone and code fields recompute which buttons are enabled. The send
 * button calls the presenter and starts a countdown held in mDisposable. The presenter reports
 * back through onRequestVerifyCodeSuccess, which stores the response in smsBean; code -69 opens a
 * dialog with a Base64 image and requests the code again using the text typed there. Confirm
 * submits only while smsBean is non-null, and onBindMobileSuccess marks the global bean as bound
 * and closes the activity.
 */
package com.caldavio.watermelonclean.fragment

import android.graphics.BitmapFactory
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.util.Base64
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.blankj.utilcode.util.RegexUtils
import com.blankj.utilcode.util.ToastUtils
import com.frank.wallet.base.BaseFragment
import com.caldavio.common.base.BaseDialogFragment
import com.caldavio.watermelonclean.InitManager
import com.caldavio.watermelonclean.R
import com.caldavio.watermelonclean.bean.SmsBean
import com.caldavio.watermelonclean.contract.MobileBindFragmentContract
import com.caldavio.watermelonclean.presenter.MobileBindFragmentPresenter
import com.caldavio.watermelonclean.utils.CommonUtil
import io.reactivex.Flowable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import java.util.concurrent.TimeUnit

class MobileBindFragment : BaseFragment(), MobileBindFragmentContract.View {

    /**
     * Holds the last verify-code response from the presenter. It also carries the image code typed
     * in the captcha dialog, and a non-null value is what lets the confirm button submit.
     */
    var smsBean: SmsBean? = null
    /**
     * Countdown length in seconds. The interval emits TIME_RESET + 1 values so the label can show
     * every number from 60 down to 0.
     */
    val TIME_RESET = 60L
    /**
     * Countdown subscription. It is disposed before a new countdown starts and again in
     * onDestroyView.
     */
    var mDisposable: Disposable? = null

    /**
     * Created on first use, with this fragment passed as the view the presenter calls back into.
     */
    val mobileBindFragmentPresenter by lazy {
        MobileBindFragmentPresenter(this)
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_mobile_bind
    }

    override fun initData() {
        super.initData()

        initCommonTitle(getString(R.string.bindmobile))

        // Starts disabled. Only changeBtLoginState turns it on, once the phone field holds an
        // exact mobile number.
        view!!.findViewById<TextView>(R.id.tv_send_verify_code).isEnabled = false

        // Both watchers call changeBtLoginState after every edit, so the state of both buttons
        // always follows the current text of both fields.
        view!!.findViewById<EditText>(R.id.et_phone_num).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                changeBtLoginState()
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }


        })

        view!!.findViewById<EditText>(R.id.et_verify_code).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                changeBtLoginState()
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }


        })

        view!!.findViewById<TextView>(R.id.tv_send_verify_code).setOnClickListener {
            val mobile = view!!.findViewById<EditText>(R.id.et_phone_num).text.toString().trim()
            // The number is checked again on click. An invalid number only shows a toast, and
            // neither a request nor a countdown starts.
            if (TextUtils.isEmpty(mobile) || !RegexUtils.isMobileExact(mobile)) {
                ToastUtils.showShort(getString(R.string.mobile_not_invalid))
            } else {
                fetchData(mobile)
                // countdown before the code can be requested again
                mDisposable?.dispose()
                // intervalRange(0, 61, 0, 1s) emits 0, 1, …, 60, starting at once. The label
                // therefore reads reget plus 60 down to reget plus 0, and the completion handler
                // resets the button about 60 seconds later. The interval ticks off the main
                // thread, so observeOn moves the view updates to it.
                mDisposable = Flowable.intervalRange(0, TIME_RESET + 1, 0, 1, TimeUnit.SECONDS)
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnNext {
                        // Disabling on every tick keeps the button locked even if an edit during
                        // the countdown made changeBtLoginState enable it again.
                        view!!.findViewById<TextView>(R.id.tv_send_verify_code).isEnabled = false
                        view!!.findViewById<TextView>(R.id.tv_send_verify_code).text =
                            resources.getString(R.string.reget) + (TIME_RESET - it)
                    }
                    .doOnComplete {
                        view!!.findViewById<TextView>(R.id.tv_send_verify_code).isEnabled = true
                        view!!.findViewById<TextView>(R.id.tv_send_verify_code).setText(R.string.send_verify_code)
                    }
                    .subscribe()
            }
        }

        view!!.findViewById<TextView>(R.id.tv_confirm).setOnClickListener {
            if (smsBean != null) {
                // Sends the trimmed phone and code, with the last two arguments as empty strings.
                // Nothing happens until a response has been stored in smsBean.
                mobileBindFragmentPresenter.bindMobile(
                    view!!.findViewById<EditText>(R.id.et_phone_num).text.toString()
                        .trim(), view!!.findViewById<EditText>(R.id.et_verify_code).text.toString()
                        .trim(),  "", ""
                )
            }
        }


    }

    /**
     * Send needs an exact mobile number. Confirm also needs a trimmed code of 4 to 6 characters:
     * with a valid number, 12345 enables confirm, while 123 or 1234567 disables it.
     */
    private fun changeBtLoginState() {
        val phone = view!!.findViewById<EditText>(R.id.et_phone_num).text.toString().trim()
        val verifyCode = view!!.findViewById<EditText>(R.id.et_verify_code).text.toString().trim()
        if (TextUtils.isEmpty(phone) || !RegexUtils.isMobileExact(phone)) {
            view!!.findViewById<TextView>(R.id.tv_send_verify_code).isEnabled = false
        } else {
            view!!.findViewById<TextView>(R.id.tv_send_verify_code).isEnabled = true
        }
        if (TextUtils.isEmpty(phone) || !RegexUtils.isMobileExact(phone) || TextUtils.isEmpty(verifyCode) || verifyCode.length > 6 || verifyCode.length < 4) {
            view!!.findViewById<TextView>(R.id.tv_confirm).isEnabled = false
        } else {
            view!!.findViewById<TextView>(R.id.tv_confirm).isEnabled = true
        }
    }


    private fun fetchData(phone: String) {
        // The first request passes an empty image code. The captcha dialog later calls
        // requestVerifyCode again with the typed text.
        mobileBindFragmentPresenter.requestVerifyCode(phone, "")
    }

    override fun onRequestVerifyCodeSuccess(smsBean: SmsBean?) {
        // The response is stored before any branching, even when it is null, and a null value
        // leaves the confirm click with no effect. Code 0 shows a success toast, -69 opens the
        // captcha dialog, and any other code shows the response's msg.
        this.smsBean = smsBean
        smsBean?.let {
            if (smsBean.code == 0 || smsBean.code == -69) {
                if (smsBean.code == -69) {
                        // an image captcha is required before the SMS code is sent
                        val baseDialogFragment = BaseDialogFragment()
                        // The lambda receives the root view of dialog_img_sms_code and wires up
                        // its input, image and confirm button.
                        baseDialogFragment.showDialog(
                            fragmentManager,
                            R.layout.dialog_img_sms_code,
                            false,
                            false
                        ) {
                            it.findViewById<EditText>(R.id.et_image_code).isFocusable = true//设置输入框可聚集
                            it.findViewById<EditText>(R.id.et_image_code).isFocusableInTouchMode = true//设置触摸聚焦
                            it.findViewById<EditText>(R.id.et_image_code).requestFocus()//请求焦点
                            it.findViewById<EditText>(R.id.et_image_code).addTextChangedListener(object :
                                TextWatcher {
                                override fun afterTextChanged(s: Editable?) {
                                    // The typed text is kept on the fragment's smsBean rather than
                                    // in a local, and the dialog's confirm handler reads it from
                                    // there.
                                    this@MobileBindFragment.smsBean?.imgCode = s.toString().trim()
                                }

                                override fun beforeTextChanged(
                                    s: CharSequence?,
                                    start: Int,
                                    count: Int,
                                    after: Int
                                ) {
                                }

                                override fun onTextChanged(
                                    s: CharSequence?,
                                    start: Int,
                                    before: Int,
                                    count: Int
                                ) {
                                }
                            })
                            // captchaCode is decoded from Base64 into bytes, then into a Bitmap
                            // shown in iv_image_code.
                            val decode = Base64.decode(smsBean.captchaCode, Base64.DEFAULT)
                            val bitmap = BitmapFactory.decodeByteArray(decode, 0, decode.size)

                            it.findViewById<ImageView>(R.id.iv_image_code).setImageBitmap(bitmap)
                            it.findViewById<TextView>(R.id.tv_image_code_confirm)
                                .setOnClickListener {
                                    // An empty image code keeps the dialog open and shows a toast.
                                    // Otherwise the dialog closes and the code is requested again
                                    // with the current phone field and the typed image code, so
                                    // the result comes back through this method.
                                    if (TextUtils.isEmpty(this@MobileBindFragment.smsBean?.imgCode)) {
                                        CommonUtil.showToast(getString(R.string.image_code_un_invalid))

                                    } else {
                                        baseDialogFragment.dismiss()
                                        this@MobileBindFragment.smsBean?.let {
                                            mobileBindFragmentPresenter.requestVerifyCode(
                                                view!!.findViewById<EditText>(R.id.et_phone_num).text.toString()
                                                    .trim(),
                                                it.imgCode ?: ""
                                            )
                                        }

                                    }
                                }
                        }

                } else if (smsBean.code == 0) {
                    CommonUtil.showToast("验证码发送成功")
                }
            } else {
                // Any code other than 0 or -69 shows msg as received.
                CommonUtil.showToast(smsBean.msg)
            }
        }

    }

    override fun onBindMobileSuccess(phone: String?) {
        CommonUtil.showToast(getString(R.string.bindmobile_success))
        // If globleBean is null, the safe call skips the status assignment, and null is what gets
        // passed to updateGlobleBean.
        InitManager.globleBean?.bindMobilephoneStatus = 1
        InitManager.updateGlobleBean(InitManager.globleBean)
        // Finishes the host activity, if there is one, after the updated bean is passed to
        // updateGlobleBean.
        activity?.finish()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Stops pending ticks, because their doOnNext and doOnComplete handlers dereference view!!
        // and would throw once the view is gone.
        mDisposable?.dispose()
    }

}
