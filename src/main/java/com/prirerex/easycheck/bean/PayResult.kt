package com.prirerex.easycheck.bean

/**
 * Alipay's payV2 result map, read by key.
 */
class PayResult(rawResult: Map<String, String>) {
    /**
     * "9000" when paid.
     */
    val resultStatus: String? = rawResult["resultStatus"]
    /**
     * The raw result string as given, or null when the map lacks the key.
     */
    val result: String? = rawResult["result"]
    /**
     * The SDK's description of the status.
     */
    val memo: String? = rawResult["memo"]
}
