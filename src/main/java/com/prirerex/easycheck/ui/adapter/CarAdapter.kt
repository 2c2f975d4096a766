/*
 * Lists car brands, each with a name, a logo and an optional letter header, so the list can jump
 * to a letter. A row shows its header only when the item's letter is not blank. getLetterPosition
 * finds the first row whose letter equals a given header, so the caller can scroll there.
 */
package com.prirerex.easycheck.ui.adapter

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.prirerex.easycheck.R
import com.prirerex.easycheck.bean.ProvinceBean
import com.prirerex.easycheck.utils.glide.GlideUtils

class CarAdapter(data: MutableList<ProvinceBean.ListBean>?) :
    BaseQuickAdapter<ProvinceBean.ListBean, BaseViewHolder>(R.layout.pop_car_adapter, data) {
    override fun convert(helper: BaseViewHolder?, item: ProvinceBean.ListBean?) {
        item ?: return
        helper ?: throw NullPointerException()
        helper.setText(R.id.name, item.brandname)
        // A null letter throws here; a blank letter hides the header.
        if (item.letter?.isBlank() ?: throw NullPointerException()) {
            helper.setVisible(R.id.tag_tex, false)
            helper.getView<TextView>(R.id.tag_tex).visibility = View.GONE
        } else {
            helper
                .setVisible(R.id.tag_tex, true)
                .setText(R.id.tag_tex, item.letter)
        }
        GlideUtils.showImageView(
            mContext,
            R.mipmap.ic_launcher,
            item.picurl,
            helper.getView<ImageView>(R.id.image)
        )
    }

    /**
     * Returns the index of the first item whose letter equals header, or -1 if none matches. For
     * example, letters [A, "", B] with header "B" give 2.
     */
    fun getLetterPosition(header: String): Int {
        for (index in 0 until data.size) {
            if (data[index].letter.equals(header)) {
                return index
            }
        }
        return -1
    }
}
