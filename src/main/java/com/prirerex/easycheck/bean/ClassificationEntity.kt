/*
 * Holds a nullable list of items, each an Int id and a cate_title.
 */
package com.prirerex.easycheck.bean

class ClassificationEntity {
    /**
     * id : 1
     * cate_title : 评估学院
     */

    var list: List<ListBean>? = null

    class ListBean {
        var id: Int = 0
        var cate_title: String? = null
    }
}
