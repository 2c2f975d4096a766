package com.prirerex.easycheck.bean

/**
 * Immutable event carrying openid, nickname and headimgurl. All three are non-null and are fixed
 * once the constructor runs.
 */
class WXLoginEvent(openid: String, nickname: String, headimgurl: String) {
    val openid: String
    val nickname: String
    val headimgurl: String

    init {
        this.openid = openid
        this.nickname = nickname
        this.headimgurl = headimgurl
    }
}
