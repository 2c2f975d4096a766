/*
 * Holds a nullable list of news items like InformationEntity, adding thumbnail and news_type per
 * item.
 */
package com.prirerex.easycheck.bean

class InformationListEntity {
    /**
     * id : 4
     * news_title : 我的消息
     * news_img : /Application/Home/View/img/img.jpg
     * news_view : 341
     * news_type : 3
     * create_time : 1544601912
     * thumbnail : /Application/Home/View/img/spring.jpg
     */

    var list: List<ListBean>? = null

    /**
     * Int fields start at 0 rather than null, so an absent count or type reads as 0.
     */
    class ListBean {
        var id: Int = 0
        var news_title: String? = null
        var news_img: String? = null
        var news_view: Int = 0
        var create_time: String? = null
        var thumbnail: String? = null
        var news_type: Int = 0
    }
}
