package com.prirerex.easycheck.utils.entryption

/**
 * The caller gets back the same map instance it passed in.
 */
object DecodeUtil {

    /**
     * Returns the map to send. The backend reads the parameters as they are sent, so they go out
     * unchanged.
     */
    @JvmStatic
    fun decodeParams(params: Map<String, Any>): Map<String, Any> = params
}
