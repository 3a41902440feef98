/*
 * Collects a feedback message and a contact detail, and enables submit only once both pass simple
 * checks. Text watchers on both fields call changeBtLoginState after each edit. Tapping submit
 * hands the trimmed values to a presenter, which reports back through onFeedBackSuccess, and that
 * closes the screen.
 */
package com.caldavio.watermelonclean.fragment

import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.TextView

import com.blankj.utilcode.util.RegexUtils
import com.frank.wallet.base.BaseFragment
import com.caldavio.watermelonclean.R
import com.caldavio.watermelonclean.contract.UserFeedBackFragmentContract
import com.caldavio.watermelonclean.presenter.UserFeedBackFragmentPresenter
import com.caldavio.watermelonclean.utils.CommonUtil

class UserFeedBackFragment:BaseFragment(),UserFeedBackFragmentContract.View {
    /**
     * Created on first use with this fragment as its view, so the presenter is built at the first
     * submit tap.
     */
    val userFeedBackFragmentPresenter by lazy {
        UserFeedBackFragmentPresenter(this)
    }
    override fun initData() {
        super.initData()
        initCommonTitle(getString(R.string.user_feedback))

        // Starts disabled because both fields are empty; only changeBtLoginState turns it on.
        requireView().findViewById<TextView>(R.id.tv_submit).isEnabled = false
        requireView().findViewById<EditText>(R.id.et_des_question).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                changeBtLoginState()
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }
        })

        requireView().findViewById<EditText>(R.id.et_contact_channel).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                changeBtLoginState()
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }
        })

        requireView().findViewById<TextView>(R.id.tv_submit).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
               // The contact goes first, then the description, both trimmed.
               userFeedBackFragmentPresenter.feedBack(requireView().findViewById<EditText>(R.id.et_contact_channel).text.toString().trim(),
               requireView().findViewById<EditText>(R.id.et_des_question).text.toString().trim())
            }

        })
    }

    /**
     * Recomputes whether submit is available from both fields after any edit. The trimmed contact
     * must be an exact mobile number or an email, and the trimmed description must be longer than
     * 5 characters. So "hello" keeps the button off, while "hello!" turns it on.
     */
    private fun changeBtLoginState() {
        val contactChannel: String = requireView().findViewById<EditText>(R.id.et_contact_channel).text.toString().trim()
        val desQuestion: String = requireView().findViewById<EditText>(R.id.et_des_question).text.toString().trim()
        requireView().findViewById<TextView>(R.id.tv_submit).isEnabled = !TextUtils.isEmpty(contactChannel) && (RegexUtils.isMobileExact(
            contactChannel
        ) || RegexUtils.isEmail(contactChannel)
                ) && !TextUtils.isEmpty(desQuestion) && desQuestion.length > 5
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_user_feed_back
    }


    override fun onFeedBackSuccess(token: String?) {
        CommonUtil.showToast(getString(R.string.feedback_success))
        // Finishing the host activity closes the feedback page after the toast.
        activity?.finish()
    }



}
