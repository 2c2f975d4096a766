package com.prirerex.easycheck.bean

/**
 * must, state and type are int flags; pack_size is kept as a string, for example "45".
 */
class VersionUpdateEntity {

    /**
     * id : 2
     * name : 易检测1.1版本上线
     * content : 易检测测试
     * type : 1
     * code : 1
     * pack_size : 45
     * must : 1
     * create_time : 2018/06/03 14:30:00
     * state : 0
     */

    var id: Int = 0
    var name: String? = null
    var content: String? = null
    var type: Int = 0
    var code: Int = 0
    var pack_size: String? = null
    var must: Int = 0
    var url: String? = null
    var create_time: String? = null
    var state: Int = 0
}
