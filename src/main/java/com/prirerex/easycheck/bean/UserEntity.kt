/*
 * Gathers fields from several user-related responses into one flat class: identity and profile
 * text, wallet and coupon counts, membership time, a message and a link, plus coupon entries
 * nested under data. Most values are nullable strings, so a missing key leaves null, while flag is
 * an Int that defaults to 0.
 */
package com.prirerex.easycheck.bean

import com.google.gson.annotations.SerializedName

class UserEntity {
    /**
     * id : 25
     */

    var id: String? = null
    var flag: Int = 0
    /**
     * Nested payload whose list holds the individual coupon entries.
     */
    var data: DataBean? = null
    /**
     * data : {"list":[{"discount":"5","id":"17","status":"2","end_time":"2018-06-30 17:22","coupon_type":0},{"discount":"10","id":"18","status":"1","end_time":"2018-06-30 00:00","coupon_type":1},{"discount":"20","id":"16","status":"1","end_time":"2018-07-05 00:00","coupon_type":1}]}
     * not_used : 20
     * wallet_discount : 60
     * invalid : 5
     * wallet_money : 114
     */

    var not_used: String? = null
    var invalid: String? = null
    var wallet_discount: String? = null
    var wallet_money: String? = null
    var phone: String? = null
    /**
     * coupon_num : 1
     * wallet_discount : 0
     * wallet : 114
     * member_time : 1年2月13天
     * msg : 查询成功
     * url_address : https://www.baidu.com
     * used : 0
     */

    var coupon_num: String? = null
    var wallet: String? = null
    var member_time: String? = null
    var msg: String? = null
    var url_address: String? = null
    var nickname: String? = null
    var used: String? = null
    var portrait: String? = null

    class DataBean {
        /**
         * discount : 5
         * id : 17
         * status : 2
         * end_time : 2018-06-30 17:22
         * coupon_type : 0
         */

        var list: List<ListBean>? = null

        /**
         * One coupon entry. status is an Int, while discount and end_time stay as text.
         */
        class ListBean {
            var discount: String? = null
            /**
             * Gson maps the JSON key id onto idX, so idX can be renamed without any JSON change.
             * Without this annotation Gson would look for a key named idX, and the field would
             * keep its default of 0.
             */
            @SerializedName("id")
            var idX: Int = 0
            var not_used: String? = null
            var invalid: String? = null
            var status: Int = 0
            var end_time: String? = null
            var wallet_discount: String? = null
            var wallet_money: String? = null
            var used: String? = null
        }
    }
}
