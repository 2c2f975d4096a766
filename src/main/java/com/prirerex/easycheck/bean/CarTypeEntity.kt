package com.prirerex.easycheck.bean

class CarTypeEntity {
    /**
     * id : 9
     * brand : 阿尔法罗密欧
     * series : 8c
     * model : Coupe
     * name : 阿尔法罗密欧 8c Coupe
     * img : /Application/Home/View/img/img.jpg
     */

    var list: List<ListBean>? = null

    /**
     * One car entry. name in the example is brand, series and model joined by spaces, but all four
     * are stored separately.
     */
    class ListBean {
        /**
         * Non-null Int defaulting to 0, so a missing id is indistinguishable from id 0.
         */
        var id: Int = 0
        var brand: String? = null
        var series: String? = null
        var model: String? = null
        var name: String? = null
        var img: String? = null
    }
}
