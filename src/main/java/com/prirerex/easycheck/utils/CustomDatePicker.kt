package com.prirerex.easycheck.utils

import android.app.Dialog
import android.content.Context
import android.view.View
import android.view.Window
import android.widget.NumberPicker
import com.prirerex.easycheck.R
import kotlinx.android.synthetic.main.dialog_date_picker.*
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

/**
 * A dialog with year, month, day, hour and minute wheels that only offer times between startDate
 * and endDate (both "yyyy-MM-dd HH:mm"). "确定" hands the chosen time to the handler in the same
 * zero-padded format.
 */
class CustomDatePicker(context: Context, private val handler: ResultHandler, startDate: String, endDate: String) {

    interface ResultHandler {
        fun handle(time: String)
    }

    private val format = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA)
    /**
     * An unreadable bound makes parse throw, so the picker cannot be built.
     */
    private val startTime: Date = format.parse(startDate)!!
    private val endTime: Date = format.parse(endDate)!!
    /**
     * Both hold year, month 1-12, day, hour and minute, in the order of pickers.
     */
    private val start = fields(startTime)
    private val end = fields(endTime)
    private val dialog = Dialog(context)
    private val pickers: List<NumberPicker>
    private var loop = true

    init {
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.dialog_date_picker)
        pickers = listOf(dialog.picker_year, dialog.picker_month, dialog.picker_day, dialog.picker_hour, dialog.picker_minute)
        pickers.forEachIndexed { index, picker ->
            picker.descendantFocusability = NumberPicker.FOCUS_BLOCK_DESCENDANTS
            // Turning a wheel re-ranges only the wheels after it.
            picker.setOnValueChangedListener { _, _, _ -> updateRanges(index + 1) }
        }
        dialog.date_cancel.setOnClickListener { dialog.dismiss() }
        dialog.date_confirm.setOnClickListener {
            // Hidden hour and minute wheels still keep values, and those appear in the result.
            val v = pickers.map { it.value }
            handler.handle(String.format(Locale.CHINA, "%04d-%02d-%02d %02d:%02d", v[0], v[1], v[2], v[3], v[4]))
            dialog.dismiss()
        }
    }

    /**
     * false hides the hour and minute wheels.
     */
    fun showSpecificTime(show: Boolean) {
        val visibility = if (show) View.VISIBLE else View.GONE
        pickers[3].visibility = visibility
        pickers[4].visibility = visibility
    }

    /**
     * false stops the wheels from wrapping around at their ends.
     */
    fun setIsLoop(isLoop: Boolean) {
        loop = isLoop
        pickers.forEach { it.wrapSelectorWheel = isLoop }
    }

    /**
     * Opens the dialog at time, moved into the range; at the range's end when time is null or
     * unreadable.
     */
    fun show(time: String?) {
        val chosen = try {
            // null becomes "", which fails to parse and so opens at the end.
            fields(format.parse(time ?: "")!!.coerceIn(startTime, endTime))
        } catch (e: Exception) {
            end
        }
        // From 0, every wheel is re-ranged and takes its value from chosen.
        updateRanges(0, chosen)
        dialog.show()
    }

    /**
     * Narrows each wheel from index from on to what the wheels before it allow: the start's value
     * is the lowest choice while every earlier wheel stands on the start, and likewise for the end.
     * Each wheel keeps its value (or takes the one in wanted) as far as its new range allows.
     */
    private fun updateRanges(from: Int, wanted: IntArray? = null) {
        for (i in from until pickers.size) {
            val picker = pickers[i]
            // For example, with a start of 2020-03-15 10:30, day's lowest is 15 while the wheels
            // stand on 2020 and 3, and 1 once month moves to 4.
            val atStart = (0 until i).all { pickers[it].value == start[it] }
            val atEnd = (0 until i).all { pickers[it].value == end[it] }
            val min = if (atStart) start[i] else LOWEST[i]
            val max = when {
                atEnd -> end[i]
                // Days depend on year and month: February 2020 gives 29.
                i == 2 -> daysInMonth(pickers[0].value, pickers[1].value)
                else -> HIGHEST[i]
            }
            val value = (wanted?.get(i) ?: picker.value).coerceIn(min, max)
            // This order keeps the picker's min no higher than its max between the two calls.
            if (min > picker.maxValue) {
                picker.maxValue = max
                picker.minValue = min
            } else {
                picker.minValue = min
                picker.maxValue = max
            }
            // Set after the range, so it always lies within it.
            picker.value = value
            // Changing the range recomputes the picker's wrapping, so the chosen setting is
            // applied again.
            picker.wrapSelectorWheel = loop
        }
    }

    private fun daysInMonth(year: Int, month: Int): Int {
        val calendar = Calendar.getInstance()
        calendar.clear()
        // Calendar months start at 0, the wheel's at 1.
        calendar.set(year, month - 1, 1)
        return calendar.getActualMaximum(Calendar.DAY_OF_MONTH)
    }

    private fun fields(date: Date): IntArray {
        val c = Calendar.getInstance()
        c.time = date
        // Calendar's 0-based month becomes the wheel's 1-12.
        return intArrayOf(c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH),
            c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE))
    }

    private companion object {
        // The lowest and highest value of each wheel when the range does not narrow it; the
        // year's entries are never used, as the range always bounds the year.
        val LOWEST = intArrayOf(0, 1, 1, 0, 0)
        val HIGHEST = intArrayOf(0, 12, 31, 23, 59)
    }
}
