/*
 * Wraps a list of coupon entries, each with a discount, a type, an end time and a status.
 */
package com.prirerex.easycheck.bean

class UnusedListEntity {

    /**
     * discount : 5
     * id : 16
     * coupon_type : 0
     * end_time : 2018-06-30 17:22:00
     * status : 2
     */

    var list: List<ListBean>? = null

    class ListBean {
        var discount: String? = null
        var id: Int = 0
        var coupon_type: Int = 0
        var end_time: String? = null
        var status: Int = 0
        /**
         * isChecked starts false and is a plain Boolean flag that code can toggle separately from
         * status.
         */
        var isChecked: Boolean = false
    }
}
