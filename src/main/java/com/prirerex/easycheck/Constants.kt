package com.prirerex.easycheck

/**
 * The const values are inlined where they are used. BASE_URL is a getter instead, so it is read at
 * run time.
 */
object Constants {
    /**
     * Request code of the picker, camera and login screens; LoginPhoneActivity also returns it as
     * its result code.
     */
    const val RESULT_CODE_1 = 1

    /**
     * Posted on RxBus after a phone is bound, so an open InfoDetailsActivity reloads.
     */
    const val RESULT_CODE_4 = 4

    /**
     * Alipay's resultStatus for a paid order.
     */
    const val PAY_RESULT_STATUS = "9000"

    /**
     * Base of every API path, ending in "/". Read on each use, so a run or test can point it at
     * another server with the system property easycheck.baseUrl.
     */
    @JvmStatic
    val BASE_URL: String
        get() = System.getProperty("easycheck.baseUrl", "http://www.app-host.example/")
}
