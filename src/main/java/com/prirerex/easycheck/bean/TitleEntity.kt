/*
 * Holds one top heading and a list of further entries, each pairing a title with an integer id.
 */
package com.prirerex.easycheck.bean

class TitleEntity {

    /**
     * title : 车辆机电方面
     * id : 1
     */

    var top: TopBean? = null
    var list: List<ListBean>? = null

    class TopBean {
        var title: String? = null
        var id: Int = 0
    }

    class ListBean {
        var title: String? = null
        var id: Int = 0
    }
}
