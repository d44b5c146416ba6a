/*
 * Year-and-month picker: a spinner-style DatePickerDialog with its calendar view and its day
 * column hidden.
 */
package com.renvaria.youqiuti.tools;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.res.Resources;
import android.view.View;

/**
 * 只选年和月的日期对话框
 */
public class YMDatePicker extends DatePickerDialog {

    @SuppressWarnings("deprecation")
    public YMDatePicker(Context context, OnDateSetListener callBack, int year,
                        int monthOfYear, int dayOfMonth) {
        // Holo主题下DatePicker是滚轮模式，才有单独的"日"列可以隐藏
        super(context, AlertDialog.THEME_HOLO_LIGHT, callBack, year, monthOfYear, dayOfMonth);
        getDatePicker().setCalendarViewShown(false);
        // Looks up the platform's internal day spinner by resource name; 0 means there is no such
        // id, and in that case the day column stays visible.
        int dayId = Resources.getSystem().getIdentifier("day", "id", "android");
        View day = dayId == 0 ? null : getDatePicker().findViewById(dayId);
        if (day != null) {
            day.setVisibility(View.GONE);
        }
    }
}
