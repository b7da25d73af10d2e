/*
 * Each test registers canned replies on a host and path, and checks the parser's result. Some
 * replies are handlers that first assert the query or headers the parser sent. Share links also
 * exercise source matching, link extraction and redirects, while byId skips them by naming the
 * source directly. summary joins six fields with bars, so an empty field shows as two adjacent
 * bars. runBlocking makes each registry call finish before its assertions run.
 */
package com.rennofen.app

import com.rennofen.app.core.ParseException
import com.rennofen.app.core.ParserRegistry
import com.rennofen.app.model.VideoInfo
import com.rennofen.app.model.VideoSource
import kotlinx.coroutines.runBlocking
import mockwebserver3.MockResponse
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Each parser through ParserRegistry, against PlatformServers answering in the shape it reads. */
@RunWith(RobolectricTestRunner::class)
class ParsersTest {
    private val s = PlatformServers

    private fun parse(link: String) = runBlocking { ParserRegistry.parseShareUrl(link) }

    private fun byId(source: VideoSource, id: String) = runBlocking { ParserRegistry.parseVideoId(source, id) }

    /** video|cover|title|uid|name|avatar */
    private fun summary(i: VideoInfo) =
        listOf(i.videoUrl, i.coverUrl, i.title, i.author.uid, i.author.name, i.author.avatar).joinToString("|")

    @Test
    fun acFun() {
        s.json("www.acfun.cn/v/ac1", """<script>var videoInfo = {"title":"A站","cover":"https://c"};
var playInfo = {"streams":[{"playUrls":["https://v/a.mp4"]}]};</script><div class="up-info"><a class="info-item1" href="/upPage/42"></a>
<span class="up-name">UP</span><span class="up-avatar"><img src="https://a"></span></div>""")
        // The author ID is the number ending the upPage link, and the video is the first play
        // address of the first stream.
        assertEquals("https://v/a.mp4|https://c|A站|42|UP|https://a", summary(byId(VideoSource.AcFun, "ac1")))
    }

    @Test
    fun biliBiliFollowsTheShortLinkToTheBvId() {
        // The short link resolves to a video page whose path holds the BV id, and the view API
        // must receive it as bvid.
        s.redirect("b23.tv/xyz", "https://www.bilibili.com/video/BV1ab/")
        s.on("api.bilibili.com/x/web-interface/view") {
            assertEquals("BV1ab", it.url.queryParameter("bvid"))
            MockResponse(body = """{"code":0,"data":{"title":"B站","pic":"https://c","owner":{"mid":7,"name":"n","face":"https://a"},"pages":[{"cid":99}]}}""")
        }
        // The cid of the first page in the view reply is passed on to the play address API.
        s.on("api.bilibili.com/x/player/playurl") {
            assertEquals("99", it.url.queryParameter("cid"))
            MockResponse(body = """{"code":0,"data":{"durl":[{"url":"https://v/b.mp4"}]}}""")
        }
        // The link is first found inside the surrounding text.
        assertEquals("https://v/b.mp4|https://c|B站|7|n|https://a", summary(parse("看 https://b23.tv/xyz")))
    }

    @Test
    fun douPai() {
        s.json("v2.doupai.cc/topic/55.json", """{"data":{"videoUrl":"https://v/d.mp4","imageUrl":"https://c","name":"逗拍","userId":{"id":"u","name":"n","avatar":"https://a"}}}""")
        // The id query value 55 becomes the topic JSON path.
        assertEquals("https://v/d.mp4|https://c|逗拍|u|n|https://a", summary(parse("https://doupai.cc/share?id=55")))
    }

    @Test
    fun douYinTellsAVideoFromAnImagePost() {
        s.redirect("v.douyin.com/abc/", "https://www.iesdouyin.com/share/video/7001/?from=app")
        s.json("www.iesdouyin.com/share/video/7001/", """<script>window._ROUTER_DATA = {"loaderData":{"video_(id)/page":{"videoInfoRes":{"item_list":[{"desc":"抖音",
"author":{"sec_uid":"s","nickname":"n","avatar_thumb":{"url_list":["https://a"]}},
"video":{"play_addr":{"uri":"m1","url_list":["https://www.iesdouyin.com/aweme/v1/playwm/?id=1"]},"cover":{"url_list":["https://c.webp","https://c.jpeg"]}}}]}}}}</script>""")
        // The page gives a playwm address. The parser requests it as play, and the redirect target
        // of that request is what videoUrl holds.
        s.redirect("www.iesdouyin.com/aweme/v1/play/", "https://video.example/1.mp4")
        val video = parse("https://v.douyin.com/abc/")
        // Of the two cover URLs, the second, the .jpeg one, is expected.
        assertEquals("https://video.example/1.mp4|https://c.jpeg|抖音|s|n|https://a", summary(video))
        assertEquals("" to 0, video.musicUrl to video.images.size)

        // This page carries no video state, only the 图文 and note_ text, and the post is then read
        // through slidesinfo.
        s.json("www.iesdouyin.com/share/video/7002/", "<html>图文 note_</html>")
        s.json("www.iesdouyin.com/web/api/v2/aweme/slidesinfo/", """{"aweme_details":[{"desc":"图集","images":[
{"url_list":["https://i/1.webp","https://i/1.jpeg"],"video":{"play_addr":{"url_list":["https://i/1.mp4"]}}},{"url_list":[]}],
"video":{"play_addr":{"uri":"https://m/1.mp3","url_list":["https://x/playwm"]}}}]}""")
        val post = byId(VideoSource.DouYin, "7002")
        assertEquals("", post.videoUrl)
        assertEquals("https://m/1.mp3", post.musicUrl)
        // Each image takes its second url_list entry, with its own play address as the live clip.
        // The image with an empty url_list yields nothing, and music comes from play_addr.uri.
        assertEquals(listOf("https://i/1.jpeg" to "https://i/1.mp4"), post.images.map { it.url to it.livePhotoUrl })
    }

    @Test
    fun haoKan() {
        s.json("haokan.baidu.com/v", """{"errno":0,"data":{"apiData":{"curVideoMeta":{"playurl":"https://v/h.mp4","poster":"https://c","title":"好看","mth":{"mthid":"m","author_name":"n","author_photo":"https://a"}}}}}""")
        assertEquals("https://v/h.mp4|https://c|好看|m|n|https://a", summary(parse("https://haokan.baidu.com/v?vid=88")))
    }

    @Test
    fun huYa() {
        s.json("liveapi.huya.com/moment/getMomentContent", """{"data":{"moment":{"videoInfo":{"uid":5,"definitions":[{"url":"https://v/y.mp4"}],"videoCover":"https://c","videoTitle":"虎牙","actorNick":"n","actorAvatarUrl":"https://a"}}}}""")
        // The numeric uid 5 comes back as text.
        assertEquals("https://v/y.mp4|https://c|虎牙|5|n|https://a", summary(parse("https://v.huya.com/play/123.html")))
    }

    @Test
    fun kuaiShouReadsTheLongVideoAsAPhotoPageWithTheRedirectCookie() {
        s.on("v.kuaishou.com/k1") {
            MockResponse.Builder().code(302).addHeader("Location", "https://www.kuaishou.com/fw/long-video/3x")
                .addHeader("Set-Cookie", "did=web1; Path=/").build()
        }
        // The long-video path is requested as a photo path. The did cookie set by the redirect
        // must travel with that request.
        s.on("www.kuaishou.com/fw/photo/3x") {
            assertEquals("did=web1", it.headers["Cookie"])
            MockResponse(body = """<script>window.INIT_STATE = {"a":{"x":1},"b":{"result":1,"photo":{"mainMvUrls":[{"url":"https://v/k.mp4"}],"coverUrls":[{"url":"https://c"}],"caption":"快手","userName":"n","headUrl":"https://a"}}}</script>""")
        }
        // The state entry without result and photo is skipped, and the photo carries no user ID,
        // so the uid is empty.
        assertEquals("https://v/k.mp4|https://c|快手||n|https://a", summary(parse("https://v.kuaishou.com/k1")))
    }

    @Test
    fun liShiPin() {
        s.json("www.pearvideo.com/videoStatus.jsp", """{"systemTime":"1700","videoInfo":{"video_image":"https://c","videos":{"srcUrl":"https://v/1700-abc.mp4"}}}""")
        // The systemTime prefix in srcUrl is replaced by cont- plus the detail ID, so 1700-abc.mp4
        // becomes cont-100-abc.mp4. The reply has no title or author.
        assertEquals("https://v/cont-100-abc.mp4|https://c||||", summary(parse("https://www.pearvideo.com/detail_100")))
    }

    @Test
    fun lvZhou() {
        s.json("m.oasis.weibo.cn/v1/h5/share", """<video src="https://v/l.mp4"></video><a class="avatar"><img src="https://a"></a>
<div class="video-cover" style="background-image:url(https://c)"></div><div class="status-title">绿洲</div><div class="nickname">n</div>""")
        // Everything is scraped from HTML: the cover from the background-image url, the title and
        // name from their divs. There is no uid.
        assertEquals("https://v/l.mp4|https://c|绿洲||n|https://a", summary(byId(VideoSource.LvZhou, "9")))
    }

    @Test
    fun meiPaiDecodesTheObfuscatedAddress() {
        s.json("www.meipai.com/video/6", """<a id="shareMediaBtn" data-video="6290Ly!!!92aWRlby5leGFtcGxlL20u@@bXA0"></a>
<div class="detail-name"><a href="/user/31"></a></div><div id="detailVideo"><img src="https://c"></div>
<h1 class="detail-cover-title"> 美拍 </h1><img class="detail-avatar" alt="n" src="//a">""")
        // The data-video attribute is turned into the expected address. The protocol-relative
        // avatar gains https, the title is trimmed, and the uid comes from the user link.
        assertEquals("https://video.example/m.mp4|https://c|美拍|31|n|https://a", summary(parse("https://www.meipai.com/video/6")))
    }

    @Test
    fun piPiGaoXiao() {
        s.json("share.ippzone.com/ppapi/share/fetch_content", """{"data":{"post":{"content":"皮皮","imgs":[{"id":5}],"videos":{"5":{"url":"https://v/p.mp4"}}}}}""")
        // The cover is built from the first image's id, and the video is looked up under that same
        // id in videos. No author is returned.
        assertEquals("https://v/p.mp4|https://file.ippzone.com/img/view/id/5|皮皮|||", summary(parse("https://h5.pipigx.com/pp/post/77")))
    }

    @Test
    fun piPiXia() {
        s.redirect("h5.pipix.com/s/abc/", "https://h5.pipix.com/item/66?app_id=1")
        // The item ID 66 from the redirect target's path must be sent as cell_id.
        s.on("api.pipix.com/bds/cell/detail/") {
            assertEquals("66", it.url.queryParameter("cell_id"))
            MockResponse(body = """{"status_code":0,"data":{"data":{"item":{"content":"皮皮虾","video":{"video_high":{"url_list":[{"url":"https://v/x.mp4"}]},
"cover_image":{"url_list":[{"url":"https://c"}]}},"author":{"id":3,"name":"n","avatar":{"url_list":[{"url":"https://a"}]}}}}}}""")
        }
        assertEquals("https://v/x.mp4|https://c|皮皮虾|3|n|https://a", summary(parse("https://h5.pipix.com/s/abc/")))
    }

    @Test
    fun quanMin() {
        s.json("quanmin.hao222.com/wise/growth/api/sv/immerse", """{"errno":0,"data":{"meta":{"title":"全民","image":"https://c","video_info":{"clarityUrl":[{"url":"https://v/q.mp4"}]}},"author":{"id":"1","name":"n","icon":"https://a"}}}""")
        assertEquals("https://v/q.mp4|https://c|全民|1|n|https://a", summary(parse("https://xspshare.baidu.com/s?vid=12")))
    }

    @Test
    fun quanMinKGe() {
        s.json("kg.qq.com/node/play", """<script>window.__DATA__ = {"detail":{"content":"K歌","cover":"https://c","playurl":"https://m/1.m4a","playurl_video":"https://v/g.mp4","uid":"u","nick":"n","avatar":"https://a"}};</script>""")
        val info = parse("https://kg.qq.com/node/play?s=SID")
        assertEquals("https://v/g.mp4|https://c|K歌|u|n|https://a", summary(info))
        // The same page gives the video and, separately, the audio as musicUrl.
        assertEquals("https://m/1.m4a", info.musicUrl)
    }

    @Test
    fun redBookReadsAnImageNoteWithALivePhoto() {
        s.redirect("xhslink.com/a/xyz", "https://www.xiaohongshu.com/discovery/item/65ab?xsec=1")
        s.json("www.xiaohongshu.com/discovery/item/65ab", """<script>window.__INITIAL_STATE__={"note":{"noteDetailMap":{"65ab":{"note":{"type":"normal","title":"红书",
"user":{"userId":"r","nickname":"n","avatar":"https://a"},"video":undefined,"imageList":[{"urlDefault":"https://i/1","livePhoto":true,
"stream":{"h264":[{"masterUrl":"https://i/1.mp4"}]}},{"urlDefault":"https://i/2","livePhoto":false}]}}}}}</script>""")
        val info = parse("https://xhslink.com/a/xyz")
        // The bare undefined under video is accepted. The type is not video, so no video is set
        // and the images stay.
        assertEquals("|https://i/1|红书|r|n|https://a", summary(info))
        // The second image is not a live photo, so its clip is empty even though the first has
        // one.
        assertEquals(listOf("https://i/1" to "https://i/1.mp4", "https://i/2" to ""), info.images.map { it.url to it.livePhotoUrl })
    }

    @Test
    fun sixRoom() {
        s.json("v.6.cn/coop/mobile/index.php", """{"flag":"001","content":{"playurl":"https://v/6.mp4","picurl":"https://c","title":"六间房","uid":"u","alias":"n","picuser":"https://a"}}""")
        assertEquals("https://v/6.mp4|https://c|六间房|u|n|https://a", summary(parse("https://v.6.cn/minivideo/321")))
    }

    @Test
    fun twitterSignsWithTheTokenAndTakesTheHighestBitrateMp4() {
        s.on("cdn.syndication.twimg.com/tweet-result") {
            // The handler asserts the token query the parser sends for this status link.
            assertEquals("3141592653589793", it.url.queryParameter("token"))
            MockResponse(body = """{"text":"推文","user":{"name":"","screen_name":"sn","profile_image_url_https":"https://a","id_str":"9"},
"mediaDetails":[{"type":"video","media_url_https":"https://c","video_info":{"variants":[{"content_type":"application/x-mpegURL","url":"https://v/m3u8"},
{"content_type":"video/mp4","bitrate":832000,"url":"https://v/low.mp4"},{"content_type":"video/mp4","bitrate":2176000,"url":"https://v/high.mp4"},
{"content_type":"video/mp4","bitrate":256000,"url":"https://v/tiny.mp4"}]}}]}""")
        }
        // The m3u8 variant is skipped, and the mp4 with the highest bitrate, 2176000, wins over
        // 832000 and 256000. With name empty, screen_name stands as the author name.
        assertEquals("https://v/high.mp4|https://c|推文|9|sn|https://a", summary(parse("https://x.com/sn/status/1000000000000000?s=20")))
    }

    @Test
    fun weiBoPostFallsBackToTheRenderDataAndVideosComeById() {
        s.json("weibo.com/123/Abc", """<script>var ${'$'}render_data = [{"status":{"text":"<b>微博</b>","user":{"screen_name":"n","avatar_large":"https://a"},
"pics":[{"large":{"url":"https://i/1"}},{"bmiddle":{"url":"https://i/2"}}]}}][0] || {};</script>""")
        val post = parse("https://weibo.com/123/Abc")
        // Tags in the text are stripped, and the post has no video, cover or user ID.
        assertEquals("||微博||n|https://a", summary(post))
        // Each picture takes large, otherwise bmiddle.
        assertEquals(listOf("https://i/1", "https://i/2"), post.images.map { it.url })

        s.json("h5.video.weibo.com/api/component", """{"data":{"Component_Play_Playinfo":{"stream_url":"//v/s.mp4","urls":{"720":"//v/720.mp4"},
"cover_image":"//c","title":"视频","author":"n","avatar":"//a","user":{"id":9}}}}""")
        // A video fetched by ID prefers the 720 entry of urls over stream_url, and
        // protocol-relative addresses gain https.
        assertEquals("https://v/720.mp4|https://c|视频|9|n|https://a", summary(byId(VideoSource.WeiBo, "1034:abc")))
    }

    @Test
    fun weiShi() {
        s.json("h5.weishi.qq.com/webapp/json/weishi/WSH5GetPlayPage", """{"ret":0,"data":{"feeds":[{"video_url":"https://v/w.mp4","images":[{"url":"https://c"}],"feed_desc_withat":"微视","id":"F1","poster":{"id":"P1","nick":"n","avatar":"https://a"}}]}}""")
        // The id query value F1 picks the feed, and the uid comes from poster.id, P1, not the
        // feed's own id.
        assertEquals("https://v/w.mp4|https://c|微视|P1|n|https://a", summary(parse("https://isee.weishi.qq.com/ws/app-pages/share/index.html?id=F1")))
    }

    @Test
    fun xiGua() {
        s.redirect("v.ixigua.com/abc/", "https://www.ixigua.com/7200?logTag=1")
        s.json("m.ixigua.com/douyin/share/video/7200", """<script>window._ROUTER_DATA = {"loaderData":{"video_(id)/page":{"videoInfoRes":{"item_list":[{"desc":"西瓜",
"video":{"play_addr":{"url_list":["https://v/playwm/x"]},"cover":{"url_list":["https://c"]}},"author":{"unique_id":"u","nickname":"n","avatar_thumb":{"url_list":["https://a"]}}}]}}}}</script>""")
        // The ID 7200 from the redirect target is read from the mobile share page, and playwm in
        // the play address becomes play.
        assertEquals("https://v/play/x|https://c|西瓜|u|n|https://a", summary(parse("https://v.ixigua.com/abc/")))
        // A full link given directly, with a trailing slash and a query, reaches the same video.
        assertEquals("西瓜", parse("https://www.ixigua.com/7200/?logTag=1").title)
    }

    @Test
    fun xinPianChang() {
        s.json("www.xinpianchang.com/a12345", """<script id="__NEXT_DATA__" type="application/json">{"props":{"pageProps":{"detail":{"media_id":"M1","title":"新片场","cover":"https://c",
"video":{"appKey":"K"},"author":{"userinfo":{"id":8,"username":"n","avatar":"https://a"}}}}}}</script>""")
        s.json("mod-api.xinpianchang.com/mod/api/v2/media/M1", """{"data":{"resource":{"progressive":[{"url":"https://v/x.mp4"}]}}}""")
        // The media_id from the embedded Next.js data selects the media API path, and the first
        // progressive URL is the video.
        assertEquals("https://v/x.mp4|https://c|新片场|8|n|https://a", summary(parse("https://www.xinpianchang.com/a12345")))
    }

    @Test
    fun zuiYou() {
        s.json("share.xiaochuankeji.cn/planck/share/post/detail_h5", """{"data":{"post":{"content":"最右","imgs":[{"id":6}],"videos":{"6":{"url":"https://v/z.mp4"}},
"member":{"id":4,"name":"n","avatar_urls":{"origin":{"urls":["https://a"]}}}}}}""")
        // The video is looked up by the first image's id, and no cover is expected even though an
        // image is listed.
        assertEquals("https://v/z.mp4||最右|4|n|https://a", summary(parse("https://share.xiaochuankeji.cn/hybrid/share/post?pid=123")))
    }

    @Test
    fun anUnknownShortLinkIsExpandedFirstAndOtherwiseHasNoSource() {
        s.redirect("short.example/go", "https://v.6.cn/minivideo/5")
        s.json("v.6.cn/minivideo/5", "<html></html>")
        s.json("v.6.cn/coop/mobile/index.php", """{"flag":"001","content":{"playurl":"https://v/5.mp4"}}""")
        // An unknown host that redirects is followed first, and its target is then matched as a
        // known platform link.
        assertEquals("https://v/5.mp4", parse("https://short.example/go").videoUrl)
        assertEquals("share url [https://short.example/none] does not have source config",
            assertThrows(ParseException::class.java) { parse("https://short.example/none") }.message)
    }

    @Test
    fun aFailedStatusBecomesAParseError() {
        s.on("v.6.cn/coop/mobile/index.php") { MockResponse(code = 500) }
        // A 500 status from the API surfaces as a ParseException that carries the status code.
        assertEquals("HTTP 请求失败, 状态码: 500",
            assertThrows(ParseException::class.java) { parse("https://v.6.cn/minivideo/5") }.message)
    }
}
