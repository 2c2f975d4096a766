/*
 * Binds each order record into an item_order_1 row. The title, the "VIN:"-prefixed VIN, the
 * creation time and a brand image are always filled first. After that, two codes drive the status
 * label and the btn button. status2 picks the group, and the labels read as pending for 1, result
 * out for 2, refund or failure for 3 and querying for 4. For groups 2 and 3, the order's type (1
 * to 7) then picks btn's caption, the status text and whether btn is shown. Taps on btn and long
 * presses on the VIN are reported through the adapter's child click and child long click
 * listeners.
 */
package com.prirerex.easycheck.ui.adapter

import android.support.v4.content.ContextCompat
import android.view.View
import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.prirerex.easycheck.R
import com.prirerex.easycheck.bean.OrderEntity
import com.prirerex.easycheck.utils.glide.GlideUtils

class OrderType2Adapter(data: MutableList<OrderEntity.ListBean>?) :
    BaseQuickAdapter<OrderEntity.ListBean, BaseViewHolder>(R.layout.item_order_1, data) {
    override fun convert(helper: BaseViewHolder, item: OrderEntity.ListBean?) {

        // A null item binds nothing, so the recycled row keeps its previous content.
        item?.let {
            // Registering btn and vin here is what lets BaseQuickAdapter pass their click and long
            // click to the listeners set on the adapter. setText returns the holder, so the calls
            // chain.
            helper.addOnClickListener(R.id.btn).addOnLongClickListener(R.id.vin)
                .setText(R.id.title, item.car_name)
                .setText(R.id.vin, "VIN:${item.vin}")
                .setText(R.id.time, item.create_time)
            val status = helper.getView<TextView>(R.id.status)
            val look = helper.getView<TextView>(R.id.btn)

            // Hands GlideUtils the launcher icon resource, the car_brand value and the row's image
            // view. This runs before the status branches, so every status2 gets an image.
            GlideUtils.showImageView(mContext, R.mipmap.ic_launcher, item.car_brand, helper.getView(R.id.image))
            // Only status2 values 1 to 4 match. Any other value, or a type outside 1 to 7 in
            // groups 2 and 3, changes neither status nor btn, so both keep what the recycled row
            // last showed.
            when (item.status2) {

                // In group 3 the first when sets only btn's caption. The second sets the status
                // text, the app_color_theme_1 color and btn's visibility, so both must cover the
                // same types.
                3 -> {

                    //异常
                    when (item.type) {
                        1 -> {
                            look.text = "查询碰撞"
                        }
                        2 -> {
                            look.text = "查询维保"
                        }
                        3 -> {
                            look.text = "查询车型"
                        }
                        4 -> {
                            look.text = "查询维保"
                        }
                        5 -> {
                            look.text = "查询维保"
                        }
                        6 -> {
                            look.text = "查询违章"
                        }
                        7 -> {
                            look.text = "车辆估价"
                        }
                    }

                    // For example, type 1 shows "维保退款" with a visible btn captioned "查询碰撞". Types
                    // 3, 6 and 7 all read "查询失败" and hide btn.
                    when (item.type) {
                        1 -> {
                            status.setText("维保退款")

                            status.setTextColor(ContextCompat.getColor(mContext, R.color.app_color_theme_1))
                            look.visibility = View.VISIBLE
                        }
                        2 -> {
                            status.setText("碰撞退款")

                            status.setTextColor(ContextCompat.getColor(mContext, R.color.app_color_theme_1))
                            look.visibility = View.VISIBLE
                        }
                        3 -> {
                            status.setText("查询失败")

                            status.setTextColor(ContextCompat.getColor(mContext, R.color.app_color_theme_1))
                            look.visibility = View.GONE
                        }
                        4 -> {
                            status.setText("车况退款")

                            status.setTextColor(ContextCompat.getColor(mContext, R.color.app_color_theme_1))
                            look.visibility = View.VISIBLE
                        }
                        5 -> {
                            status.setText("综合退款")

                            status.setTextColor(ContextCompat.getColor(mContext, R.color.app_color_theme_1))
                            look.visibility = View.VISIBLE
                        }

                        6 -> {
                            status.setText("查询失败")

                            status.setTextColor(ContextCompat.getColor(mContext, R.color.app_color_theme_1))
                            look.visibility = View.GONE
                        }
                        7 -> {
                            status.setText("查询失败")

                            status.setTextColor(ContextCompat.getColor(mContext, R.color.app_color_theme_1))
                            look.visibility = View.GONE
                        }
                    }
                }


                // In group 2 the captions follow the same type split as group 3, except that types
                // 4 and 5 read "查询车况".
                2 -> {

                    when (item.type) {
                        1 -> {
                            look.text = "查询碰撞"
                        }
                        2 -> {
                            look.text = "查询维保"
                        }
                        3 -> {
                            look.text = "查询车型"
                        }
                        4 -> {
                            look.text = "查询车况"
                        }
                        5 -> {
                            look.text = "查询车况"
                        }
                        6 -> {
                            look.text = "查询违章"
                        }
                        7 -> {
                            look.text = "车辆估价"
                        }
                    }
                    //已出可重新申请

                    when (item.type) {
                        // Status texts here use colorPrimary, and btn stays visible only for types
                        // 1, 2 and 5. For example, status2 2 with type 5 shows "综合已出" and a "查询车况"
                        // button.
                        1 -> {
                            status.setText("维保已出")

                            status.setTextColor(ContextCompat.getColor(mContext, R.color.colorPrimary))
                            look.visibility = View.VISIBLE
                        }
                        2 -> {
                            status.setText("碰撞已出")

                            status.setTextColor(ContextCompat.getColor(mContext, R.color.colorPrimary))
                            look.visibility = View.VISIBLE
                        }
                        3 -> {
                            status.setText("车型已出")

                            status.setTextColor(ContextCompat.getColor(mContext, R.color.colorPrimary))
                            look.visibility = View.GONE
                        }
                        4 -> {
                            status.setText("车况已出")

                            status.setTextColor(ContextCompat.getColor(mContext, R.color.colorPrimary))
                            look.visibility = View.GONE
                        }
                        5 -> {
                            status.setText("综合已出")

                            status.setTextColor(ContextCompat.getColor(mContext, R.color.colorPrimary))
                            look.visibility = View.VISIBLE
                        }
                        6 -> {
                            status.setText("违章已出")

                            status.setTextColor(ContextCompat.getColor(mContext, R.color.colorPrimary))
                            look.visibility = View.GONE
                        }
                        7 -> {
                            status.setText("估价已出")

                            status.setTextColor(ContextCompat.getColor(mContext, R.color.colorPrimary))
                            look.visibility = View.GONE
                        }
                    }
                }
                // In the pending group only the status text and the app_color_theme_2 color are
                // set. btn is hidden, so any caption left from an earlier bind is never seen.
                1 -> {
                    status.setText("待查询")
                    status.setTextColor(ContextCompat.getColor(mContext, R.color.app_color_theme_2))
                    look.visibility = View.GONE
                }
                // The querying group also hides btn and shows its status text in colorPrimary.
                4 -> {
                    status.setText("查询中")

                    status.setTextColor(ContextCompat.getColor(mContext, R.color.colorPrimary))
                    look.visibility = View.GONE
                }
            }
        }
    }
}
