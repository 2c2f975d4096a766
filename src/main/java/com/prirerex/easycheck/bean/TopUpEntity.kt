package com.prirerex.easycheck.bean

class TopUpEntity {
    /**
     * id : 1
     * title : 92#汽油
     * price : 5元
     * cx_num : 48
     * member_day : 1
     */

    var list1: List<ListBean>? = null
    /**
     * id : 6
     * title : 90天VIP会员
     * price : 60.00
     * pz_price : 54
     * member_day : 90
     * wb_price : 48
     */

    var list2: List<ListBean>? = null

    /**
     * choose and type are not part of the sample payloads; they are left false and 0 until set
     * locally, where type 1 means ordinary and 2 means member.
     */
    class ListBean {
        //充值选项定义
        var id: Int = 0
        var title: String? = null
        //原价
        var price: String? = null
        var cx_num: Int = 0
        var member_day: Int = 0
        //会员用
        var pz_price: String? = null
        var wb_price: String? = null
        //是否选中
        var choose: Boolean = false
        //充值类型 1普通 2会员
        var type: Int = 0
    }
}
