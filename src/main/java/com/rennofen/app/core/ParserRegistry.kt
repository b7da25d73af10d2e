/*
 * Turns either raw share text, or a source plus a video ID, into a VideoInfo by picking a parser
 * and handing the work to it. A source is recognized when the URL contains any domain string of an
 * entry in the ordered mapping list, and the first entry that hits wins. If the extracted link
 * matches nothing, it is expanded once through Http.resolveFinalUrl and matched again. Each call
 * builds a new parser through the entry's factory, and both entry points run on the IO dispatcher.
 */
package com.rennofen.app.core

import com.rennofen.app.model.VideoInfo
import com.rennofen.app.model.VideoSource
import com.rennofen.app.parser.AcFun
import com.rennofen.app.parser.BiliBili
import com.rennofen.app.parser.DouPai
import com.rennofen.app.parser.DouYin
import com.rennofen.app.parser.HaoKan
import com.rennofen.app.parser.HuYa
import com.rennofen.app.parser.KuaiShou
import com.rennofen.app.parser.LiShiPin
import com.rennofen.app.parser.LvZhou
import com.rennofen.app.parser.MeiPai
import com.rennofen.app.parser.PiPiGaoXiao
import com.rennofen.app.parser.PiPiXia
import com.rennofen.app.parser.QuanMin
import com.rennofen.app.parser.QuanMinKGe
import com.rennofen.app.parser.RedBook
import com.rennofen.app.parser.SixRoom
import com.rennofen.app.parser.Twitter
import com.rennofen.app.parser.WeiBo
import com.rennofen.app.parser.WeiShi
import com.rennofen.app.parser.XiGua
import com.rennofen.app.parser.XinPianChang
import com.rennofen.app.parser.ZuiYou
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * 解析入口：按分享链接或视频 ID 选择对应的解析器。
 */
object ParserRegistry {

    /**
     * Pairs a source with the substrings that identify its links and with a factory that creates a
     * new parser each time it is called.
     */
    private data class Entry(
        val source: VideoSource,
        val domains: List<String>,
        val factory: () -> BaseParser,
    )

    /**
     * Order matters, because matching takes the first entry whose domain appears anywhere in the
     * URL: a link containing both "weibo.cn" and "weibo.com" goes to LvZhou, which is listed
     * before WeiBo.
     */
    private val mapping: List<Entry> = listOf(
        Entry(VideoSource.AcFun, listOf("www.acfun.cn")) { AcFun() },
        Entry(VideoSource.DouPai, listOf("doupai.cc")) { DouPai() },
        Entry(VideoSource.DouYin, listOf("v.douyin.com", "www.iesdouyin.com", "www.douyin.com")) { DouYin() },
        Entry(VideoSource.HaoKan, listOf("haokan.baidu.com", "haokan.hao123.com")) { HaoKan() },
        Entry(VideoSource.BiliBili, listOf("www.bilibili.com", "b23.tv", "m.bilibili.com")) { BiliBili() },
        Entry(VideoSource.HuYa, listOf("v.huya.com")) { HuYa() },
        Entry(VideoSource.KuaiShou, listOf("v.kuaishou.com")) { KuaiShou() },
        Entry(VideoSource.LiShiPin, listOf("www.pearvideo.com")) { LiShiPin() },
        Entry(VideoSource.LvZhou, listOf("weibo.cn")) { LvZhou() },
        Entry(VideoSource.MeiPai, listOf("meipai.com")) { MeiPai() },
        Entry(VideoSource.PiPiGaoXiao, listOf("h5.pipigx.com")) { PiPiGaoXiao() },
        Entry(VideoSource.PiPiXia, listOf("h5.pipix.com")) { PiPiXia() },
        Entry(VideoSource.QuanMin, listOf("xspshare.baidu.com")) { QuanMin() },
        Entry(VideoSource.QuanMinKGe, listOf("kg.qq.com")) { QuanMinKGe() },
        Entry(VideoSource.SixRoom, listOf("6.cn")) { SixRoom() },
        Entry(VideoSource.WeiBo, listOf("weibo.com")) { WeiBo() },
        Entry(VideoSource.WeiShi, listOf("isee.weishi.qq.com")) { WeiShi() },
        Entry(VideoSource.XiGua, listOf("v.ixigua.com", "www.ixigua.com")) { XiGua() },
        Entry(VideoSource.XinPianChang, listOf("xinpianchang.com")) { XinPianChang() },
        Entry(VideoSource.ZuiYou, listOf("share.xiaochuankeji.cn")) { ZuiYou() },
        Entry(VideoSource.RedBook, listOf("www.xiaohongshu.com", "xhslink.com")) { RedBook() },
        Entry(VideoSource.Twitter, listOf("twitter.com", "x.com", "t.co", "mobile.twitter.com")) { Twitter() },
    )

    /** 按 URL 内容判定来源 */
    fun matchSource(url: String): VideoSource? =
        mapping.firstOrNull { e -> e.domains.any { url.contains(it) } }?.source

    /**
     * Uses first, so it throws NoSuchElementException when no entry has this source; the factory
     * is returned without being invoked, so each caller gets its own parser.
     */
    internal fun factoryFor(source: VideoSource): () -> BaseParser =
        mapping.first { it.source == source }.factory

    /**
     * 从分享文本中提取链接，自动识别来源并返回视频信息；失败则抛 [ParseException]。
     */
    suspend fun parseShareUrl(rawText: String): VideoInfo = withContext(Dispatchers.IO) {
        val extracted = UrlUtil.extractUrl(rawText)
            ?: throw ParseException("未检测到有效的分享链接")
        // Kept mutable because a short link may be replaced by its expanded target below, and the
        // parser then receives the expanded URL.
        var url = extracted

        var source: VideoSource? = null
        // Applies the same first-match rule as matchSource to the extracted link.
        for (e in mapping) {
            if (e.domains.any { url.contains(it) }) {
                source = e.source
                break
            }
        }

        // 未匹配到来源时：先展开短链再匹配
        if (source == null) {
            // Any failure while expanding is caught and the original URL is kept, so the check
            // below skips rematching and the call ends at the ParseException for an unknown
            // source.
            val expanded = try {
                Http.resolveFinalUrl(url)
            } catch (e: Exception) {
                url
            }
            // Rematches only when expansion changed the URL, since an unchanged URL has already
            // failed the loop above.
            if (expanded != url) {
                url = expanded
                for (e in mapping) {
                    if (e.domains.any { url.contains(it) }) {
                        source = e.source
                        break
                    }
                }
            }
        }

        // When expansion happened, url holds the expanded form here, so the message shows the
        // final target.
        val s = source ?: throw ParseException("share url [$url] does not have source config")
        val parser = factoryFor(s)()
        parser.parseShareUrl(url)
    }

    /**
     * 按来源和视频 ID 解析视频信息；ID 为空时抛 [ParseException]。
     */
    suspend fun parseVideoId(source: VideoSource, videoId: String): VideoInfo =
        withContext(Dispatchers.IO) {
            // Only an empty ID is rejected; a blank one such as " " is passed on to the parser.
            if (videoId.isEmpty()) {
                throw ParseException("video_id or source is empty")
            }
            val parser = factoryFor(source)()
            // Exceptions from the parser are not caught here and reach the caller unchanged.
            parser.parseVideoId(videoId)
        }
}
