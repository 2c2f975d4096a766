/*
 * Row that is either a header or wraps one TopUpEntity.ListBean.
 */
package com.prirerex.easycheck.bean

import com.chad.library.adapter.base.entity.SectionEntity

class MySection : SectionEntity<TopUpEntity.ListBean> {
    var choose: Boolean = false
    var headerTip:String = ""//头部提示语

    constructor(t: TopUpEntity.ListBean) : super(t)
    /**
     * Only header rows set choose; item rows keep false.
     */
    constructor(isHeader: Boolean,header: String, choose: Boolean) : super(isHeader,header) {
        this.choose = choose
    }
}
