package com.prirerex.easycheck.net.exception

import android.net.ParseException
import com.google.gson.JsonParseException
import com.google.gson.stream.MalformedJsonException
import com.prirerex.easycheck.MyApplication
import com.prirerex.easycheck.showToast
import org.json.JSONException
import java.io.InterruptedIOException
import java.net.ConnectException
import java.net.UnknownHostException

/**
 * Turns a failed request into a message for the user, shows it as a toast and returns it.
 */
object ExceptionHandle {

    fun handleException(e: Throwable): String {
        // Checked in order. InterruptedIOException also covers SocketTimeoutException, which is a
        // subclass of it.
        val msg = when (e) {
            is InterruptedIOException -> "网络连接超时，请稍后重试"
            is ConnectException, is UnknownHostException -> "网络连接失败，请检查网络"
            is JsonParseException, is JSONException, is ParseException, is MalformedJsonException -> "数据解析错误"
            else -> "请求失败，请稍后重试"
        }
        // No toast appears before MyApplication.onCreate sets the context, but the message is
        // still returned.
        MyApplication.context?.let { showToast(it, msg) }
        return msg
    }
}
