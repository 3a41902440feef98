package com.caldavio.watermelonclean.bean

/**
 * type and redirectUrl are var fields on shared enum constants, so changing one changes it for
 * every user of that constant.
 */
enum class PageType(@JvmField var type: String, var cNameType: String, @JvmField var redirectUrl: String, var intValue: Int) {
    BindMoblilephone("bindMoblilephone","绑定手机", "app://bindMoblilephone", 0),
    Checkin("checkin","签到", "app://checkin", 1),
    BindWechat("bindWechat","绑定微信", "app://bindWechat", 2),
    InvitionUser("invitionUser","邀请好友", "app://invitionUser", 3),
    /**
     * Frag reuses Checkin's type and redirect URL, so looking up a constant by type string matches
     * two entries.
     */
    Frag("checkin","碎片抽奖" , "app://checkin", 4),
    DoubleQuestion("doubleQuestion","翻倍", "", 5),
    FragmentExchangeReward("fragmentExchangeReward","碎片兑换", "app://fragmentExchangeReward", 6),

    Clean("clean","清理", "app://clean", 7),
    PowerSaved("powerSaved","省电", "app://powerSaved", 8),
    Speed("speed","加速", "app://speed", 9),
    NetworkSpeed("networkSpeed","网络加速", "app://networkSpeed", 10),
    Cooling("cooling","降温", "app://cooling", 11),
    Antivirus("antivirus","病毒查杀", "app://antivirus", 12),
    DeepClean("deepClean","深度清理", "app://deepClean", 13),
    CompleteOtherQuestion("completeOtherQuestion","签到1次", "app://checkin", 14),
    Href("href","导流", "", 15),


    HiVideo("hivideo","激励视频", "app://hivideo", 50),
    Settings("settings","设置", "app://settings", 51),
    Withdraw("withdraw","体现", "app://withdraw", 52),
    Home("home","首页", "app://home", 53),
    CustomerService("customerservice","客服服务", "app://customerservice", 54),
    UserFeedBack("userfeedback","用户反馈", "app://userfeedback", 55),
    ChangeWX("changewx","更换微信", "app://changewx", 56),


    ProcessClean("processclean","应用清理", "app://processclean", 60),
    PictureClean("pictureclean","图片清理", "app://pictureclean", 61),
    MusicClean("musicclean","图片清理", "app://musicclean", 62),
    VideoClean("videoclean","图片清理", "app://videoclean", 63),
    ZipClean("zipclean","图片清理", "app://zipclean", 64),
    FileClean("fileclean","图片清理", "app://fileclean", 65),

    FragHistoryRecord("fraghistoryrecord","碎片历史记录页面", "app://fraghistoryrecord", 70),
    GoldCoinHistoryRecord("goldcoinhistoryrecord","金币历史记录页面", "app://goldcoinhistoryrecord", 71);

    fun getType() = type
    fun getRedirectUrl() = redirectUrl
}
