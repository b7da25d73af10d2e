package com.rennofen.app.core

import kotlin.random.Random

/** 随机 User-Agent：iOS 手机浏览器与 Windows 桌面浏览器各一组。 */
object UserAgents {

    private val iosVersions = listOf("15_6", "16_5", "17_2", "17_5", "18_1")

    private val chromeVersions = listOf("118.0.0.0", "120.0.0.0", "124.0.0.0", "128.0.0.0", "131.0.0.0")

    fun randomIos(): String {
        val v = iosVersions[Random.nextInt(iosVersions.size)]
        return "Mozilla/5.0 (iPhone; CPU iPhone OS $v like Mac OS X) AppleWebKit/605.1.15 " +
            "(KHTML, like Gecko) Version/${v.substringBefore('_')}.0 Mobile/15E148 Safari/604.1"
    }

    fun randomWindows(): String {
        val v = chromeVersions[Random.nextInt(chromeVersions.size)]
        return "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 " +
            "(KHTML, like Gecko) Chrome/$v Safari/537.36"
    }
}
