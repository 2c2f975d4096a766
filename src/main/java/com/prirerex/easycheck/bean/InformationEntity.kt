/*
 * Holds a nullable list of news items.
 */
package com.prirerex.easycheck.bean

class InformationEntity {
    /**
     * id : 4
     * news_title : 我的消息
     * news_img : /Application/Home/View/img/img.jpg
     * news_view : 341
     * news_type : 3
     * create_time : 1544601912
     */

    var list: List<ListBean>? = null

    /**
     * news_type appears in the sample above but has no field here, so it is not kept.
     */
    class ListBean {
        var id: Int = 0
        var news_title: String? = null
        var news_img: String? = null
        var news_view: Int = 0
        var create_time: String? = null
    }
}
