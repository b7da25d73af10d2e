/*
 * Turns a share link into a post by following its redirect, loading the photo page with the same
 * user agent plus any cookie the redirect set, and cutting the JSON assigned to window.INIT_STATE
 * out of the HTML. The first top-level object that has both "result" and "photo" supplies every
 * field, and a result other than 1 aborts. The video comes from the first mainMvUrls entry, and
 * the images from the first atlas cdn host joined with each atlas list path. Parsing by bare ID
 * always throws.
 */
package com.rennofen.app.parser

import com.rennofen.app.core.BaseParser
import com.rennofen.app.core.Http
import com.rennofen.app.core.ParseException
import com.rennofen.app.core.UserAgents
import com.rennofen.app.model.ImgInfo
import com.rennofen.app.model.VideoAuthor
import com.rennofen.app.model.VideoInfo
import org.json.JSONObject

/** 快手解析器 */
class KuaiShou : BaseParser() {

    override fun parseShareUrl(shareUrl: String): VideoInfo {
        // One random iOS agent is picked here and sent on both requests below.
        val ua = UserAgents.randomIos()
        val headers = mapOf("User-Agent" to ua, "Referer" to "https://v.kuaishou.com/")

        val redirect = Http.getRedirect(shareUrl, headers)
        val location = redirect.location
            ?: throw ParseException("failed to get location url from share url")
        // A missing location and an empty one both end the parse with the same error.
        if (location.isEmpty()) throw ParseException("failed to get location url from share url")

        // A long-video location is moved to the photo path, so ".../fw/long-video/abc" becomes
        // ".../fw/photo/abc". Any other location passes through unchanged.
        val videoUrl = location.replace("/fw/long-video/", "/fw/photo/")
        val reqHeaders = mutableMapOf("User-Agent" to ua, "Referer" to "https://v.kuaishou.com/")
        // The cookie from the redirect is forwarded only when it is non-empty.
        if (redirect.cookie.isNotEmpty()) reqHeaders["Cookie"] = redirect.cookie

        val html = Http.getText(videoUrl, reqHeaders)
        // The lazy group runs from the "=" to the first closing script tag. Since "." does not
        // match line breaks here, the JSON must sit on one line.
        val m = Regex("window.INIT_STATE\\s*=\\s*(.*?)</script>").find(html)
            ?: throw ParseException("failed to parse video JSON info from HTML")
        val jsonStr = m.groupValues[1].trim()

        val obj = JSONObject(jsonStr)
        var photoData: JSONObject? = null
        // Keys are scanned in JSONObject iteration order and the first match wins. Values that are
        // not objects are skipped.
        val keys = obj.keys()
        while (keys.hasNext()) {
            val item = obj.optJSONObject(keys.next()) ?: continue
            if (item.has("result") && item.has("photo")) {
                photoData = item
                break
            }
        }
        val pd = photoData ?: throw ParseException("failed to parse photo info from INIT_STATE")

        val result = pd.optInt("result", -1)
        if (result != 1) throw ParseException("获取作品信息失败:result=$result")

        val data = pd.getJSONObject("photo")
        // This stays empty when mainMvUrls is absent or empty, so a post can come back with images
        // but no videoUrl.
        var finalVideoUrl = ""
        val mainMvUrls = data.optJSONArray("mainMvUrls")
        if (mainMvUrls != null && mainMvUrls.length() > 0) {
            finalVideoUrl = mainMvUrls.getJSONObject(0).optString("url")
        }
        val images = mutableListOf<ImgInfo>()
        val extParams = data.optJSONObject("ext_params")
        val atlas = extParams?.optJSONObject("atlas")
        val cdnArr = atlas?.optJSONArray("cdn")
        val listArr = atlas?.optJSONArray("list")
        if (cdnArr != null && cdnArr.length() > 0 && listArr != null && listArr.length() > 0) {
            val host = cdnArr.getString(0)
            for (i in 0 until listArr.length()) {
                val imageUrl = "https://$host/${listArr.getString(i)}"
                images.add(ImgInfo(url = imageUrl))
            }
        }
        // A missing or empty coverUrls throws a JSONException, not a ParseException.
        val coverUrl = data.getJSONArray("coverUrls").getJSONObject(0).getString("url")
        val title = data.optString("caption")
        val author = VideoAuthor(
            uid = "",
            name = data.optString("userName"),
            avatar = data.optString("headUrl")
        )
        return VideoInfo(videoUrl = finalVideoUrl, coverUrl = coverUrl, title = title, images = images, author = author)
    }

    override fun parseVideoId(videoId: String): VideoInfo =
        throw ParseException("快手暂不支持直接解析视频ID")
}
