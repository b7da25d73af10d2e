package com.rennofen.app.core

/** 不跟随重定向的响应: 含 Location 头 与合并后的 Cookie. */
data class RedirectResult(val location: String?, val cookie: String)
