package com.prirerex.easycheck.bean

class NoticeEntity {
    /**
     * id : 3
     * title : 这个是公告标题
     * content : 等待回复内容
     * create_time : 1547712267
     */

    var id: Int = 0
    var title: String? = null
    var content: String? = null
    /**
     * Epoch-seconds value kept as a string.
     */
    var create_time: String? = null
}
