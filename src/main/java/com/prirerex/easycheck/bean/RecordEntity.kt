/*
 * Models a wallet record response: the wallet balance and wallet_discount as text, plus a list of
 * transaction entries.
 */
package com.prirerex.easycheck.bean

class RecordEntity {


    /**
     * description : 订单退款
     * type : 1
     * money : 100.00
     * create_time : 2018/7/5 14:50
     */

    var list: List<ListBean>? = null
    /**
     * list : [{"description":"订单退款","type":1,"money":"100.00","create_time":"2018/7/5 14:50"}]
     * wallet_discount : 50
     * wallet : 820.00
     */

    var wallet_discount: String? = null
    var wallet: String? = null

    /**
     * One transaction. money and create_time stay as strings, and type is an Int code.
     */
    class ListBean {
        var description: String? = null
        var type: Int = 0
        var money: String? = null
        var create_time: String? = null
    }
}
