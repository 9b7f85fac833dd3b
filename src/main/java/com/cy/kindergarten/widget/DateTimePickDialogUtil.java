/*
 * Builds an alert dialog stacking a date picker over a 24-hour time picker, both seeded from the
 * initial text or, failing that, the current time. Each change in either picker rebuilds the
 * formatted string, keeps it in dateTime and shows it as the dialog title. The confirm button
 * writes that string into the given TextView; cancel leaves it unchanged. dateTimePicKDialog must
 * run before any change callback, since onDateChanged reads the pickers it creates.
 */
package com.cy.kindergarten.widget;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * 日期时间选择对话框：DatePicker + TimePicker，确定后把“yyyy年MM月dd日 HH:mm”写入 TextView
 */
public class DateTimePickDialogUtil implements DatePicker.OnDateChangedListener, TimePicker.OnTimeChangedListener {

    /**
     * Shared by parsing and formatting, so text produced here can be passed back in as the initial
     * value of a later dialog.
     */
    private static final String FORMAT = "yyyy年MM月dd日 HH:mm";

    private Activity activity;
    private String initDateTime;
    private String dateTime;
    private DatePicker datePicker;
    private TimePicker timePicker;
    private AlertDialog ad;

    /**
     * @param activity     所在页面
     * @param initDateTime 初始时间，格式 yyyy年MM月dd日 HH:mm，为空时取当前时间
     */
    public DateTimePickDialogUtil(Activity activity, String initDateTime) {
        this.activity = activity;
        this.initDateTime = initDateTime;
    }

    private void init(DatePicker datePicker, TimePicker timePicker) {
        Calendar calendar = Calendar.getInstance();
        if (initDateTime != null && initDateTime.length() > 0) {
            try {
                // On a parse error the trace is printed and the calendar keeps the current time,
                // so malformed input opens at now.
                calendar.setTime(new SimpleDateFormat(FORMAT, Locale.CHINA).parse(initDateTime));
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        // Calendar months are 0-based, matching DatePicker's month argument, so no adjustment is
        // needed.
        datePicker.init(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH), this);
        timePicker.setIs24HourView(true);
        // setHour and setMinute need API level 23 or later.
        timePicker.setHour(calendar.get(Calendar.HOUR_OF_DAY));
        timePicker.setMinute(calendar.get(Calendar.MINUTE));
        timePicker.setOnTimeChangedListener(this);
    }

    /**
     * 弹出日期时间选择框
     *
     * @param inputDate 确定后显示所选时间的 TextView
     */
    public AlertDialog dateTimePicKDialog(final TextView inputDate) {
        LinearLayout dateTimeLayout = new LinearLayout(activity);
        dateTimeLayout.setOrientation(LinearLayout.VERTICAL);
        datePicker = new DatePicker(activity);
        timePicker = new TimePicker(activity);
        dateTimeLayout.addView(datePicker);
        dateTimeLayout.addView(timePicker);
        init(datePicker, timePicker);

        // The title starts as the raw initial text and is replaced by the formatted selection
        // right after showing.
        ad = new AlertDialog.Builder(activity)
                .setTitle(initDateTime)
                .setView(dateTimeLayout)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        inputDate.setText(dateTime);
                    }
                })
                .setNegativeButton("取消", null)
                .show();
        // Run once after show so dateTime is filled and the title set even if the user confirms
        // without touching either picker; the arguments are ignored because the handler reads the
        // pickers directly.
        onDateChanged(null, 0, 0, 0);
        return ad;
    }

    @Override
    public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
        // Time changes reuse the date handler, which reads both pickers.
        onDateChanged(null, 0, 0, 0);
    }

    @Override
    public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        Calendar calendar = Calendar.getInstance();
        // Seconds and milliseconds keep the current instant's values but are not in the format, so
        // they never appear.
        calendar.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth(),
                timePicker.getHour(), timePicker.getMinute());
        dateTime = new SimpleDateFormat(FORMAT, Locale.CHINA).format(calendar.getTime());
        // Guards calls made before the dialog has been created.
        if (ad != null) {
            ad.setTitle(dateTime);
        }
    }
}
