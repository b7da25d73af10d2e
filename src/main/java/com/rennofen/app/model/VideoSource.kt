/*
 * Lists the supported source platforms, each carrying a string value used as its identifier.
 */
package com.rennofen.app.model

/**
 * 支持的视频来源平台。
 */
enum class VideoSource(val value: String) {
    /**
     * Every value is the constant name in lowercase, so values are distinct and a lookup by value
     * matches at most one entry.
     */
    DouYin("douyin"),
    KuaiShou("kuaishou"),
    PiPiXia("pipixia"),
    WeiBo("weibo"),

    /** 腾讯微视 */
    WeiShi("weishi"),

    /** 绿洲 */
    LvZhou("lvzhou"),

    /** 最右 */
    ZuiYou("zuiyou"),

    /** 全民小视频 */
    QuanMin("quanmin"),

    XiGua("xigua"),

    LiShiPin("lishipin"),

    PiPiGaoXiao("pipigaoxiao"),

    HuYa("huya"),

    /** A站 */
    AcFun("acfun"),

    DouPai("doupai"),

    MeiPai("meipai"),

    /** 全民K歌 */
    QuanMinKGe("quanminkge"),

    SixRoom("sixroom"),

    XinPianChang("xinpianchang"),

    HaoKan("haokan"),

    /** B站 */
    BiliBili("bilibili"),

    /** 小红书 */
    RedBook("redbook"),

    Twitter("twitter"),
}
