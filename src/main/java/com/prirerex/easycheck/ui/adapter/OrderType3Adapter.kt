/*
 * Fills an item_order_1 row for one order. The title, the "VIN:"-prefixed VIN, the creation time
 * and the brand image come first. Next, status2 chooses the status label, and for status2 2 and 3
 * the order's type refines it. Every matching branch sets btn to GONE, so the row shows only
 * status text, although btn still gets a per-type caption and a registered click. Colors mark the
 * group: app_color_theme_2 for pending (1), colorPrimary for results out (2) and querying (4), and
 * app_color_theme_1 for refund or failure (3).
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

class OrderType3Adapter(data: MutableList<OrderEntity.ListBean>?) :
    BaseQuickAdapter<OrderEntity.ListBean, BaseViewHolder>(R.layout.item_order_1, data) {
    override fun convert(helper: BaseViewHolder, item: OrderEntity.ListBean?) {

        // A null item leaves the recycled row untouched.
        item?.let {
            // btn's click and vin's long press are routed to the adapter's child listeners. Only
            // the VIN long press can fire, since btn is always hidden below.
            helper.addOnClickListener(R.id.btn).addOnLongClickListener(R.id.vin)
                .setText(R.id.title, item.car_name)
                .setText(R.id.vin, "VIN:${item.vin}")
                .setText(R.id.time, item.create_time)
            val status = helper.getView<TextView>(R.id.status)
            val look = helper.getView<TextView>(R.id.btn)

            // GlideUtils receives the launcher icon resource, car_brand and the image view. The
            // image is loaded regardless of status.
            GlideUtils.showImageView(mContext, R.mipmap.ic_launcher, item.car_brand, helper.getView(R.id.image))
            // A status2 outside 1 to 4 matches nothing, so the status text, its color and btn keep
            // the state of the last bind.
            when (item.status2) {

                // Refund or failure group. Captions are set first, then a second pass sets the
                // text, the color and visibility for the same seven types.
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

                    // Example: type 4 shows "车况退款" in app_color_theme_1. Types 3, 6 and 7 share
                    // "查询失败", and every type here hides btn.
                    when (item.type) {
                        1 -> {
                            status.setText("维保退款")

                            status.setTextColor(ContextCompat.getColor(mContext, R.color.app_color_theme_1))
                            look.visibility = View.GONE
                        }
                        2 -> {
                            status.setText("碰撞退款")

                            status.setTextColor(ContextCompat.getColor(mContext, R.color.app_color_theme_1))
                            look.visibility = View.GONE
                        }
                        3 -> {
                            status.setText("查询失败")

                            status.setTextColor(ContextCompat.getColor(mContext, R.color.app_color_theme_1))
                            look.visibility = View.GONE
                        }
                        4 -> {
                            status.setText("车况退款")

                            status.setTextColor(ContextCompat.getColor(mContext, R.color.app_color_theme_1))
                            look.visibility = View.GONE
                        }
                        5 -> {
                            status.setText("综合退款")

                            status.setTextColor(ContextCompat.getColor(mContext, R.color.app_color_theme_1))
                            look.visibility = View.GONE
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


                // Result-out group. Its captions differ from the refund group only for types 4 and
                // 5, which read "查询车况".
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
                        // Each type gets its own "已出" text in colorPrimary. For example, type 6
                        // shows "违章已出", and btn is hidden for all seven types.
                        1 -> {
                            status.setText("维保已出")

                            status.setTextColor(ContextCompat.getColor(mContext, R.color.colorPrimary))
                            look.visibility = View.GONE
                        }
                        2 -> {
                            status.setText("碰撞已出")

                            status.setTextColor(ContextCompat.getColor(mContext, R.color.colorPrimary))
                            look.visibility = View.GONE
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
                            look.visibility = View.GONE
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
                // Pending rows show "待查询" in app_color_theme_2 and never set a caption.
                1 -> {
                    status.setText("待查询")
                    status.setTextColor(ContextCompat.getColor(mContext, R.color.app_color_theme_2))
                    look.visibility = View.GONE
                }
                // Querying rows show "查询中" in colorPrimary with btn hidden.
                4 -> {
                    status.setText("查询中")

                    status.setTextColor(ContextCompat.getColor(mContext, R.color.colorPrimary))
                    look.visibility = View.GONE
                }
            }
        }
    }
}
