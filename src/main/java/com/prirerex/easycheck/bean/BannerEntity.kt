/*
 * Data holder for two nullable lists of banner items, each with an img_url and a type.
 */
package com.prirerex.easycheck.bean

import java.util.ArrayList

class BannerEntity {
    /**
     * img_url : /Application/Home/View/img/img.jpg
     * type : 0
     */

    var list: ArrayList<ListBean>? = null
    var list1: ArrayList<ListBean>? = null

    class ListBean {
        var img_url: String? = null
        var type: Int? = 0

    }
}
