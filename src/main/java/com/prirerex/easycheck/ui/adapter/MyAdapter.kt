/*
 * Binds a list of car-brand entries to a Spinner. Each row shows the brand name, using Android's
 * stock one-line layouts for both the closed field and the drop-down.
 */
package com.prirerex.easycheck.ui.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView
import com.prirerex.easycheck.bean.CarTypeEntity

/**
 * Spinner rows of car brands, one per list entry in list order, so row i is list[i].
 */
class MyAdapter(private val context: Context?, private val list: List<CarTypeEntity.ListBean>) : BaseAdapter() {

    override fun getCount(): Int = list.size

    override fun getItem(position: Int): CarTypeEntity.ListBean = list[position]

    /**
     * Selection callbacks receive the entry's own id rather than the position.
     */
    override fun getItemId(position: Int): Long = list[position].id.toLong()

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        return row(position, convertView, parent, android.R.layout.simple_spinner_item)
    }

    override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup): View {
        return row(position, convertView, parent, android.R.layout.simple_spinner_dropdown_item)
    }

    private fun row(position: Int, convertView: View?, parent: ViewGroup, layout: Int): View {
        // A recycled row is reused as it is. A null context falls back to the parent's, and the
        // TextView cast below holds because both stock layouts are a single TextView.
        val view = convertView ?: LayoutInflater.from(context ?: parent.context).inflate(layout, parent, false)
        (view as TextView).text = list[position].brand
        return view
    }
}
