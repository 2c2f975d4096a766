/*
 * Holds one order's data, with vehicle details and per-service price, pay-type and discount
 * fields, and passes it between Android components as a Parcelable. writeToParcel and the Parcel
 * constructor handle the same fields in the same sequence, with strings and ints interleaved.
 * CREATOR is what the platform calls to rebuild an instance. The nested ListBean holds a similar
 * set of fields for each entry of list and has no parcel code.
 */
package com.prirerex.easycheck.bean

import android.os.Parcel
import android.os.Parcelable

class OrderEntity() :Parcelable{
    /**
     * Each entry is a ListBean; neither writeToParcel nor the Parcel constructor handles this
     * list, so an instance rebuilt from a parcel keeps null here.
     */
    var list: List<ListBean>? = null
    var order_num: String? = null
    var price: String? = null
    var discount_price: String? = null
    var vin: String? = null
    var create_time: String? = null
    var car_brand: String? = null
    var car_name: String? = null
    /**
     * Int fields default to 0 and String fields to null; writeString accepts null, so a null
     * string comes back as null after a parcel round trip.
     */
    var car_type: Int = 0
    var type: Int = 0
    var wb_price: String? = null
    var wb_pay_type: Int = 0
    var wb_discount_price: String? = null
    var pz_price: String? = null
    var pz_pay_type: Int = 0 //评值支付方式
    var pz_discount_price: String? = null//评值活动价
    var zh_price: String? = null //综合鉴定价格
    var zh_pay_type: Int = 0  //综合鉴定支付
    var zh_discount_price: String? = null //综合鉴定活动价
    var is_look: Int = 0//是否可查看新车报告  1是  0否
    var car_price: String? = null
    var car_discount_price: String? = null
    var gz_price: String? = null
    var gz_discount_price: String? = null
    var wz_price: String? = null
    var wz_discount_price: String? = null
    var wb_show: Int = 0//是否开启公众号  0：否  1：是
    var wb_show_start: String? = null
    var wb_show_end: String? = null

    /**
     * Reads fields in exactly the order writeToParcel wrote them, because a Parcel carries no
     * field names. Adding, removing or reordering a field here without the same change there
     * shifts every later read, for example reading a string where an int was written.
     */
    constructor(parcel: Parcel) : this() {
        order_num = parcel.readString()
        price = parcel.readString()
        discount_price = parcel.readString()
        vin = parcel.readString()
        create_time = parcel.readString()
        car_brand = parcel.readString()
        car_name = parcel.readString()
        car_type = parcel.readInt()
        type = parcel.readInt()
        wb_price = parcel.readString()
        wb_pay_type = parcel.readInt()
        wb_discount_price = parcel.readString()
        pz_price = parcel.readString()
        pz_pay_type = parcel.readInt()
        pz_discount_price = parcel.readString()
        zh_price = parcel.readString()
        zh_pay_type = parcel.readInt()
        zh_discount_price = parcel.readString()
        is_look = parcel.readInt()
        car_price = parcel.readString()
        car_discount_price = parcel.readString()
        gz_price = parcel.readString()
        gz_discount_price = parcel.readString()
        wz_price = parcel.readString()
        wz_discount_price = parcel.readString()
        wb_show = parcel.readInt()
        wb_show_start = parcel.readString()
        wb_show_end = parcel.readString()
    }


    /**
     * flags is unused; each value is written in the same order the Parcel constructor reads it
     * back.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(order_num)
        parcel.writeString(price)
        parcel.writeString(discount_price)
        parcel.writeString(vin)
        parcel.writeString(create_time)
        parcel.writeString(car_brand)
        parcel.writeString(car_name)
        parcel.writeInt(car_type)
        parcel.writeInt(type)
        parcel.writeString(wb_price)
        parcel.writeInt(wb_pay_type)
        parcel.writeString(wb_discount_price)
        parcel.writeString(pz_price)
        parcel.writeInt(pz_pay_type)
        parcel.writeString(pz_discount_price)
        parcel.writeString(zh_price)
        parcel.writeInt(zh_pay_type)
        parcel.writeString(zh_discount_price)
        parcel.writeInt(is_look)
        parcel.writeString(car_price)
        parcel.writeString(car_discount_price)
        parcel.writeString(gz_price)
        parcel.writeString(gz_discount_price)
        parcel.writeString(wz_price)
        parcel.writeString(wz_discount_price)
        parcel.writeInt(wb_show)
        parcel.writeString(wb_show_start)
        parcel.writeString(wb_show_end)
    }

    /**
     * 0 means the parcel holds no special objects such as file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * The Parcelable contract finds the creator through this static CREATOR field;
     * createFromParcel delegates to the Parcel constructor.
     */
    companion object CREATOR : Parcelable.Creator<OrderEntity> {
        override fun createFromParcel(parcel: Parcel): OrderEntity {
            return OrderEntity(parcel)
        }

        /**
         * Returns an array of nulls of the requested size for the platform to fill.
         */
        override fun newArray(size: Int): Array<OrderEntity?> {
            return arrayOfNulls(size)
        }
    }

    /**
     * Adds id, status2 and car_detail_count to fields like OrderEntity's; with no parcel code, it
     * only travels inside list.
     */
    class ListBean {
        var id: Int = 0
        var create_time: String? = null
        var status2: Int = 0
        var vin: String? = null
        var car_price: String? = null
        var car_detail_count: Int = 0
        var type: Int = 0
        var car_discount_price: String? = null
        var car_type: Int = 0
        var car_brand: String? = null
        var car_name: String? = null
        var wb_price: String? = null
        var wb_pay_type: Int = 0
        var wb_discount_price: String? = null
        var pz_price: String? = null
        var pz_pay_type: Int = 0
        var pz_discount_price: String? = null
        var zh_price: String? = null
        var zh_pay_type: Int = 0
        var zh_discount_price: String? = null
        var is_look: Int = 0
        var gz_price: String? = null
        var wz_price: String? = null
        var gz_discount_price: String? = null
        var wz_discount_price: String? = null
        var wb_show: Int = 0
        var wb_show_start: String? = null
        var wb_show_end: String? = null
    }
}
