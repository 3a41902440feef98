/*
 * Turns a redirect string and a type string into a screen change inside the app, using one shared
 * navigator object. The type is checked first: the web-link type opens a web page fragment, and
 * every other type goes to a chain of comparisons against each PageType's redirect URL. Most
 * matches start CommonActivity with two extras: the fragment class to show and the Bundle of
 * arguments for it. A few matches instead switch tabs on MainActivity, open TabRecordActivity, or
 * start the WeChat login.
 */
package com.caldavio.watermelonclean

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.frank.wallet.base.BaseActivity
import com.frank.wallet.base.BaseFragment
import com.caldavio.common.base.CommonActivity
import com.caldavio.watermelonclean.activity.MainActivity
import com.caldavio.watermelonclean.activity.TabRecordActivity
import com.caldavio.watermelonclean.bean.PageType
import com.caldavio.watermelonclean.fragment.ChangeWXFragment
import com.caldavio.watermelonclean.fragment.CustomerServiceFragment
import com.caldavio.watermelonclean.fragment.FragExchangeFragment
import com.caldavio.watermelonclean.fragment.MobileBindFragment
import com.caldavio.watermelonclean.fragment.SettingFragment
import com.caldavio.watermelonclean.fragment.UserFeedBackFragment
import com.caldavio.watermelonclean.fragment.WebPolicyFragment
import com.caldavio.watermelonclean.fragment.WithdrawFragment
import com.caldavio.watermelonclean.fragment.clean.anim.MobileCoolingFragment
import com.caldavio.watermelonclean.fragment.clean.anim.MobileSpeedFragment
import com.caldavio.watermelonclean.fragment.clean.anim.NetSpeedFragment
import com.caldavio.watermelonclean.fragment.clean.anim.OneKeyCleanFragment
import com.caldavio.watermelonclean.fragment.clean.anim.SaveBatteryFragment
import com.caldavio.watermelonclean.fragment.clean.anim.VirusKillFragment
import com.caldavio.watermelonclean.fragment.clean.file.FileCleanFragment
import com.caldavio.watermelonclean.fragment.clean.file.PicCleanFragment
import com.caldavio.watermelonclean.fragment.clean.file.ProcessCleanFragment
import com.caldavio.watermelonclean.utils.WxUtil

/**
 * The private constructor means callers can only reach the one object held in the companion, as
 * AppNavigator.instance. It holds no state of its own, so calls from different screens do not
 * affect each other.
 */
class AppNavigator private constructor() {

    companion object {
        /**
         * Created eagerly when the companion is first loaded, not on first use.
         */
        val instance: AppNavigator = AppNavigator()
    }

    /**
     * Activity初始化的Bundle 特别是mainactivity中切换到fragment
     */
    fun navigation(activity: Activity?, redirectUrl: String, type: String, bundle: Bundle = Bundle(), webTitle: String = "") {
        // A null activity, or one that does not extend BaseActivity, makes the call do nothing.
        // Note that the caller's bundle can be changed in place: the web branch and the file-clean
        // branches write keys into it before it is sent. The default argument gives each call a
        // new empty Bundle, so the writes only reach the caller when it passes its own bundle.
        activity?.let { it ->
            if (it !is BaseActivity) return
            // Only the type argument picks this branch, and the redirect string is then used as
            // the web address. Any other type falls through to the redirect comparisons, whatever
            // the redirect string holds.
            if (PageType.Href.getType().equals(type)) {
                //跳转url地址
                bundle.putString("key_string_web_title", webTitle)
                // The title and URL go into the same bundle that becomes the fragment's arguments,
                // under the string keys that WebPolicyFragment is given. A caller's own keys in
                // that bundle are sent along as well.
                bundle.putString("key_string_web_url", redirectUrl)
                // CommonActivity is a generic host: KEY_CLASS names the fragment to build and
                // KEY_BUNDLE_FRAG carries its arguments. Each CommonActivity branch below follows
                // this same pattern.
                val intent = Intent(it, CommonActivity::class.java)
                intent.putExtra(BaseFragment.KEY_CLASS, WebPolicyFragment::class.java)
                intent.putExtra(BaseFragment.KEY_BUNDLE_FRAG, bundle)
                it.startActivity(intent)
                return
            } else {
                // The branches are tested in order and the first equal redirect URL wins, so if
                // two PageTypes shared a URL, only the earlier branch could run. A redirect string
                // that matches no branch does nothing and reports nothing. The HiVideo match
                // returns on purpose without moving to any screen.
                if (redirectUrl == PageType.Home.getRedirectUrl()) {
                    //首页
                    if (it is MainActivity) {
                        // The first three targets are tabs of MainActivity, so they only act when
                        // the caller is MainActivity. From any other BaseActivity they do nothing
                        // and no new screen is started.
                        it.changeToFirstPage()
                    }
                } else if (redirectUrl == PageType.DeepClean.getRedirectUrl()) {
                    //垃圾清理
                    if (it is MainActivity) {
                        it.changeToCleanPage()
                    }
                } else if (redirectUrl == PageType.Checkin.getRedirectUrl()) {
                    //签到
                    if (it is MainActivity) {
                        it.changeToGiftPage()
                    }
                } else if (redirectUrl == PageType.FragmentExchangeReward.getRedirectUrl()) {
                    //兑换奖励
                    val intent = Intent(it, CommonActivity::class.java)
                    // Unlike the branches that follow, this one passes the caller's bundle, so any
                    // arguments the caller put in reach FragExchangeFragment.
                    intent.putExtra(BaseFragment.KEY_CLASS, FragExchangeFragment::class.java)
                    intent.putExtra(BaseFragment.KEY_BUNDLE_FRAG, bundle)
                    it.startActivity(intent)
                    return
                } else if (redirectUrl == PageType.Settings.getRedirectUrl()) {
                    //设置
                    val intent = Intent(it, CommonActivity::class.java)
                    intent.putExtra(BaseFragment.KEY_CLASS, SettingFragment::class.java)
                    // A new empty Bundle is sent here, so anything in the caller's bundle is
                    // dropped. The same holds for every branch down to PictureClean.
                    intent.putExtra(BaseFragment.KEY_BUNDLE_FRAG, Bundle())
                    it.startActivity(intent)
                    return
                } else if (redirectUrl == PageType.CustomerService.getRedirectUrl()) {
                    //客服
                    val intent = Intent(it, CommonActivity::class.java)
                    intent.putExtra(BaseFragment.KEY_CLASS, CustomerServiceFragment::class.java)
                    intent.putExtra(BaseFragment.KEY_BUNDLE_FRAG, Bundle())
                    it.startActivity(intent)
                    return
                } else if (redirectUrl == PageType.UserFeedBack.getRedirectUrl()) {
                    //反馈
                    val intent = Intent(it, CommonActivity::class.java)
                    intent.putExtra(BaseFragment.KEY_CLASS, UserFeedBackFragment::class.java)
                    intent.putExtra(BaseFragment.KEY_BUNDLE_FRAG, Bundle())
                    it.startActivity(intent)
                    return
                } else if (redirectUrl == PageType.ChangeWX.getRedirectUrl()) {
                    //更换微信
                    val intent = Intent(it, CommonActivity::class.java)
                    intent.putExtra(BaseFragment.KEY_CLASS, ChangeWXFragment::class.java)
                    intent.putExtra(BaseFragment.KEY_BUNDLE_FRAG, Bundle())
                    it.startActivity(intent)
                    return
                } else if (redirectUrl == PageType.BindMoblilephone.getRedirectUrl()) {
                    //绑定手机号
                    val intent = Intent(it, CommonActivity::class.java)
                    intent.putExtra(BaseFragment.KEY_CLASS, MobileBindFragment::class.java)
                    intent.putExtra(BaseFragment.KEY_BUNDLE_FRAG, Bundle())
                    it.startActivity(intent)
                    return
                } else if (redirectUrl == PageType.Withdraw.getRedirectUrl()) {
                    //提现
                    val intent = Intent(it, CommonActivity::class.java)
                    intent.putExtra(BaseFragment.KEY_CLASS, WithdrawFragment::class.java)
                    intent.putExtra(BaseFragment.KEY_BUNDLE_FRAG, Bundle())
                    it.startActivity(intent)
                    return
                } else if (redirectUrl == PageType.Clean.getRedirectUrl()) {
                    //清理 进度
                    val intent = Intent(it, CommonActivity::class.java)
                    // The clean-tool branches that follow (speed, battery, antivirus, cooling,
                    // network, process and picture) each pick a different fragment class. None of
                    // them sends any arguments.
                    intent.putExtra(BaseFragment.KEY_CLASS, OneKeyCleanFragment::class.java)
                    intent.putExtra(BaseFragment.KEY_BUNDLE_FRAG, Bundle())
                    it.startActivity(intent)
                    return
                } else if (redirectUrl == PageType.Speed.getRedirectUrl()) {
                    //手机加速
                    val intent = Intent(it, CommonActivity::class.java)
                    intent.putExtra(BaseFragment.KEY_CLASS, MobileSpeedFragment::class.java)
                    intent.putExtra(BaseFragment.KEY_BUNDLE_FRAG, Bundle())
                    it.startActivity(intent)
                    return
                } else if (redirectUrl == PageType.PowerSaved.getRedirectUrl()) {
                    //省电
                    val intent = Intent(it, CommonActivity::class.java)
                    intent.putExtra(BaseFragment.KEY_CLASS, SaveBatteryFragment::class.java)
                    intent.putExtra(BaseFragment.KEY_BUNDLE_FRAG, Bundle())
                    it.startActivity(intent)
                    return
                } else if (redirectUrl == PageType.Antivirus.getRedirectUrl()) {
                    //杀毒
                    val intent = Intent(it, CommonActivity::class.java)
                    intent.putExtra(BaseFragment.KEY_CLASS, VirusKillFragment::class.java)
                    intent.putExtra(BaseFragment.KEY_BUNDLE_FRAG, Bundle())
                    it.startActivity(intent)
                    return
                } else if (redirectUrl == PageType.Cooling.getRedirectUrl()) {
                    //降温
                    val intent = Intent(it, CommonActivity::class.java)
                    intent.putExtra(BaseFragment.KEY_CLASS, MobileCoolingFragment::class.java)
                    intent.putExtra(BaseFragment.KEY_BUNDLE_FRAG, Bundle())
                    it.startActivity(intent)
                    return
                } else if (redirectUrl == PageType.NetworkSpeed.getRedirectUrl()) {
                    //网络加速
                    val intent = Intent(it, CommonActivity::class.java)
                    intent.putExtra(BaseFragment.KEY_CLASS, NetSpeedFragment::class.java)
                    intent.putExtra(BaseFragment.KEY_BUNDLE_FRAG, Bundle())
                    it.startActivity(intent)
                    return
                } else if (redirectUrl == PageType.HiVideo.getRedirectUrl()) {
                    //此页面不做跳转
                    return
                } else if (redirectUrl == PageType.ProcessClean.getRedirectUrl()) {
                    //进程清理
                    val intent = Intent(it, CommonActivity::class.java)
                    intent.putExtra(BaseFragment.KEY_CLASS, ProcessCleanFragment::class.java)
                    intent.putExtra(BaseFragment.KEY_BUNDLE_FRAG, Bundle())
                    it.startActivity(intent)
                    return
                } else if (redirectUrl == PageType.PictureClean.getRedirectUrl()) {
                    //图片清理
                    val intent = Intent(it, CommonActivity::class.java)
                    intent.putExtra(BaseFragment.KEY_CLASS, PicCleanFragment::class.java)
                    intent.putExtra(BaseFragment.KEY_BUNDLE_FRAG, Bundle())
                    it.startActivity(intent)
                    return
                } else if (redirectUrl == PageType.VideoClean.getRedirectUrl()) {
                    //视频清理
                    bundle.putInt(FileCleanFragment.TYPE_KEY, FileCleanFragment.TYPE_VIDEO)
                    // Video, music, zip and file cleaning share FileCleanFragment, and only the
                    // TYPE_KEY value written into the caller's bundle just before tells them
                    // apart. For example, navigation(act, PageType.VideoClean.getRedirectUrl(), t)
                    // with the default bundle puts TYPE_VIDEO under TYPE_KEY, then starts
                    // CommonActivity showing FileCleanFragment with that bundle. If the caller's
                    // bundle already held a TYPE_KEY, it is replaced.
                    val intent = Intent(it, CommonActivity::class.java)
                    intent.putExtra(BaseFragment.KEY_CLASS, FileCleanFragment::class.java)
                    intent.putExtra(BaseFragment.KEY_BUNDLE_FRAG, bundle)
                    it.startActivity(intent)
                    return
                } else if (redirectUrl == PageType.MusicClean.getRedirectUrl()) {
                    //音频清理
                    bundle.putInt(FileCleanFragment.TYPE_KEY, FileCleanFragment.TYPE_MUSIC)
                    val intent = Intent(it, CommonActivity::class.java)
                    intent.putExtra(BaseFragment.KEY_CLASS, FileCleanFragment::class.java)
                    intent.putExtra(BaseFragment.KEY_BUNDLE_FRAG, bundle)
                    it.startActivity(intent)
                    return
                } else if (redirectUrl == PageType.ZipClean.getRedirectUrl()) {
                    //压缩包清理
                    bundle.putInt(FileCleanFragment.TYPE_KEY, FileCleanFragment.TYPE_ZIP)
                    val intent = Intent(it, CommonActivity::class.java)
                    intent.putExtra(BaseFragment.KEY_CLASS, FileCleanFragment::class.java)
                    intent.putExtra(BaseFragment.KEY_BUNDLE_FRAG, bundle)
                    it.startActivity(intent)
                    return
                } else if (redirectUrl == PageType.FileClean.getRedirectUrl()) {
                    //文件清理
                    bundle.putInt(FileCleanFragment.TYPE_KEY, FileCleanFragment.TYPE_FILE)
                    val intent = Intent(it, CommonActivity::class.java)
                    intent.putExtra(BaseFragment.KEY_CLASS, FileCleanFragment::class.java)
                    intent.putExtra(BaseFragment.KEY_BUNDLE_FRAG, bundle)
                    it.startActivity(intent)
                    return
                } else if (redirectUrl == PageType.BindWechat.getRedirectUrl()) {
                    //绑定微信
                    if (WxUtil.isWeiXinAppInstall(MyApp.app)) {
                        // The install check uses the application object MyApp.app rather than the
                        // activity. If WeChat is not installed, this branch returns with no screen
                        // change and no message.
                        WxUtil.login()
                    }
                    return
                } else if (redirectUrl == PageType.FragHistoryRecord.getRedirectUrl()) {
                    //历史记录
                    val intent = Intent(it, TabRecordActivity::class.java)
                    // Both history targets open the same TabRecordActivity, and only this boolean
                    // differs. It is true for the fragment history record and false for the gold
                    // coin record in the next branch. No bundle is sent, so the caller's bundle is
                    // ignored here.
                    intent.putExtra("key_boolean", true)
                    it.startActivity(intent)
                    return
                } else if (redirectUrl == PageType.GoldCoinHistoryRecord.getRedirectUrl()) {
                    //金币历史记录
                    val intent = Intent(it, TabRecordActivity::class.java)
                    // False chooses the gold coin history view of the same activity. The call ends
                    // here, and redirects that matched no branch above also end here without any
                    // effect.
                    intent.putExtra("key_boolean", false)
                    it.startActivity(intent)
                    return
                }
            }
        }
    }
}
