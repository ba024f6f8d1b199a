/*
 * Holds fixed strings in a companion object: URL scheme prefixes, a scheme value for an empty
 * target, a referer key and a feedback page address.
 */
package com.synenex.dudustory.utils

class Constants {
    companion object {
        val REFERER_KEY = "grid64"
        val SCHEME = "dudustory://"
        val SCHEME_HTTP = "http://"
        val SCHEME_HTTPS = "https://"
        val SCHEME_DOWNLOAD = "download://"
        val SCHEME_MARKET = "market://"
        val SCHEME_EMPTY = "dudustory://empty"

        val FEEDBACK_URL = "https://wj.qq.com/s/1801043/c68d"
    }
}
