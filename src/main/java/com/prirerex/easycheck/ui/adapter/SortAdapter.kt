/*
 * Binds province entries into pop_province rows. A letter header is shown only on entries whose
 * letter is set. getLetterPosition maps a letter back to the list index of its first entry.
 */
package com.prirerex.easycheck.ui.adapter

import android.view.View
import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.prirerex.easycheck.R
import com.prirerex.easycheck.bean.ProvinceBean

class SortAdapter constructor(data: MutableList<ProvinceBean.ListBean>?) : BaseQuickAdapter<ProvinceBean.ListBean,BaseViewHolder>(R.layout.pop_province,data) {
    override fun convert(helper: BaseViewHolder?, item: ProvinceBean.ListBean?) {
        item?.let {
            helper!!.setText(R.id.title,item.name)


            if (item.letter.isNullOrBlank()){
                //如果索引中没有首字母则不显示
                helper.setVisible(R.id.tag, false)
                // setVisible(false) runs first, and this line then ends with GONE, so the header
                // takes no space.
                helper.getView<TextView>(R.id.tag).visibility = View.GONE
            }else{
                //该条目显示首字母，并赋值
                helper.setVisible(R.id.tag, true).setText(R.id.tag, item.letter)
            }
        }
    }

    /**
     * 根据首字母获取其在列表中的位置，没有则返回-1
     */
    fun getLetterPosition(header:String):Int{
        //查找第一个首字母与header相同的条目
        for (i in 0 until data.size){
            // The match is case-sensitive, and a null letter never matches. Example: letters [A,
            // null, B] with header "B" return 2, while "b" returns -1.
            if (data[i].letter.equals(header,ignoreCase = false)){
                return i
            }
        }
        return -1
    }
}
