/*
 * Holds one grouped record (a name with nested ListBean entries, plus brand, family, price and id
 * fields) and lets Android pass it between components as a Parcelable. The companion CREATOR
 * rebuilds an instance through the Parcel constructor, which must read values in exactly the order
 * writeToParcel writes them. The nested list is not written to the parcel, so a copy restored from
 * a Parcel has list set to null.
 */
package com.prirerex.easycheck.bean

import android.os.Parcel
import android.os.Parcelable

class ProvinceBean() : Parcelable {

    /**
     * Android finds this companion by the name CREATOR to rebuild instances, and createFromParcel
     * hands the work to the Parcel constructor.
     */
    companion object CREATOR : Parcelable.Creator<ProvinceBean> {
        override fun createFromParcel(parcel: Parcel): ProvinceBean {
            return ProvinceBean(parcel)
        }

        /**
         * Returns an array of size null slots for the framework to fill afterwards.
         */
        override fun newArray(size: Int): Array<ProvinceBean?> {
            return arrayOfNulls(size)
        }
    }

    /**
     * name : A
     * list : [{"name":"阿克苏地区"},{"name":"阿拉尔"},{"name":"阿勒泰地区"},{"name":"阿里地区"},{"name":"阿图什"},{"name":"阿克陶"},{"name":"阿合奇"},{"name":"阿瓦提"},{"name":"阿图浦"}]
     */
    var name: String? = null
    var list: List<ListBean>? = null
    var id:String? = null
    var letter:String? = null
    var brandname:String? = null
    var picurl:String? = null
    var factoryname:String? = null
    var familyname:String? = null
    var brandid:Int = 0
    var familyid:Int = 0
    var salesdesc:String? = null
    var autohomeid:String? = null
    var price:String? = null
    /**
     * Reads in the same sequence writeToParcel writes. Reordering either side, or reading a String
     * where an Int was written, would shift every later value.
     */
    constructor(parcel: Parcel) : this() {
        name = parcel.readString()
        id = parcel.readString()
        letter = parcel.readString()
        brandname = parcel.readString()
        picurl = parcel.readString()
        factoryname = parcel.readString()
        familyname = parcel.readString()
        // brandid and familyid travel as writeInt values, so they come back as Int with no null
        // state and default to 0.
        brandid = parcel.readInt()
        familyid = parcel.readInt()
        salesdesc = parcel.readString()
        autohomeid = parcel.readString()
        price = parcel.readString()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(name)
        parcel.writeString(id)
        parcel.writeString(letter)
        parcel.writeString(brandname)
        parcel.writeString(picurl)
        parcel.writeString(factoryname)
        parcel.writeString(familyname)
        parcel.writeInt(brandid)
        parcel.writeInt(familyid)
        parcel.writeString(salesdesc)
        parcel.writeString(autohomeid)
        parcel.writeString(price)
    }

    /**
     * 0 means the parcel holds no special objects such as file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * Entry type for list. Each entry can hold its own list, so entries can nest to any depth.
     * Here autohomeid is an Int, while the outer class keeps it as a String.
     */
    class ListBean {
        /**
         * name : 阿克苏地区
         */
        var list: List<ListBean>? = null
        var name: String? = null
        var id:String? = null
        var letter:String? = null
        var brandname:String? = null
        var picurl:String? = null
        var factoryname:String? = null
        var familyname:String? = null
        var brandid:Int = 0
        var familyid:Int = 0
        var salesdesc:String? = null
        var autohomeid:Int = 0
        var price:String? = null
    }
}
