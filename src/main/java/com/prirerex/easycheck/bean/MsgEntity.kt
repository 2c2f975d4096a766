package com.prirerex.easycheck.bean

class MsgEntity {
    /**
     * id : 1
     * title : 你的兴趣2111收到报价
     * type : 0
     * iid : 1
     * create_time : 2018-07-09
     * car_name : 奔驰 M-Class système en option AMG 2010
     * name : 系统消息
     * car_detail_count : 2
     * url : 2
     */

    var list: List<ListBean>? = null

    /**
     * Message row. create_time here is a date string, unlike the epoch seconds used in the other
     * beans.
     */
    class ListBean {
        var id: Int = 0
        var title: String? = null
        var type: Int = 0
        var iid: Int = 0
        var create_time: String? = null
        var car_name: String? = null
        var name: String? = null
        /**
         * Non-null count that defaults to 0.
         */
        var car_detail_count: Int = 0
        /**
         * Nullable string; the example holds a bare number rather than a link.
         */
        var url: String? = null
    }
}
