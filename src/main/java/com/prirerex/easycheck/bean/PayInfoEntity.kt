/*
 * Holds the payment parameters for one order, with empty-string or zero defaults until they are
 * filled.
 */
package com.prirerex.easycheck.bean

class PayInfoEntity {
    var al_string: String? = ""
    var order_money: Long = 0
    var sign: String? = null
    var appid: String? = ""
    var noncestr: String? = ""
    var partnerid: String? = ""
    var prepayid: String? = ""
    var timestamp: Long = 0
    var order_sn: String? = ""
    var pay_type: Int? = 0

}
