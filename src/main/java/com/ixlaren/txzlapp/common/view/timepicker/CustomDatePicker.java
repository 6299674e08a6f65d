/*
 * Shows a dialog with a date picker, plus a 24-hour time picker when specific time is on, and
 * passes the confirmed moment as text to the ResultHandler. The format is chosen from specificTime
 * when show runs, so showSpecificTime has to be called first. The same format object parses the
 * starting text and formats the result. One Calendar carries the start value into the pickers and
 * the picked value back out on confirm.
 */
package com.ixlaren.txzlapp.common.view.timepicker;

import android.content.Context;
import android.content.DialogInterface;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TimePicker;

import androidx.appcompat.app.AlertDialog;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * 日期选择对话框。选中的日期以 "yyyy-MM-dd" 交给 ResultHandler，
 * showSpecificTime(true) 时还选时间，格式为 "yyyy-MM-dd HH:mm"。
 */
public class CustomDatePicker {
	private Context context;
	private ResultHandler handler;
	private boolean specificTime = false;

	public interface ResultHandler {
		void handle(String time);
	}

	public CustomDatePicker(Context context, ResultHandler resultHandler) {
		this.context = context;
		this.handler = resultHandler;
	}

	public void showSpecificTime(boolean show) {
		this.specificTime = show;
	}

	/**
	 * Opens at the given text when it parses, otherwise at now.
	 */
	public void show(String time) {
		final SimpleDateFormat format = new SimpleDateFormat(specificTime ? "yyyy-MM-dd HH:mm" : "yyyy-MM-dd", Locale.CHINA);
		final Calendar calendar = Calendar.getInstance();
		try {
			// Only ParseException is caught. For example, a date-only text while specific time is
			// on lacks the time part, fails to parse, and leaves the Calendar at now.
			calendar.setTime(format.parse(time));
		} catch (ParseException e) {
			// 无法解析时使用当前时间
		}

		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		final DatePicker datePicker = new DatePicker(context);
		// Calendar months are zero-based, as DatePicker.init expects, so no offset is applied.
		datePicker.init(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), null);
		layout.addView(datePicker);
		// The TimePicker is built either way, but it is only added to the layout and read when
		// specificTime is true.
		final TimePicker timePicker = new TimePicker(context);
		if (specificTime) {
			timePicker.setIs24HourView(true);
			timePicker.setCurrentHour(calendar.get(Calendar.HOUR_OF_DAY));
			timePicker.setCurrentMinute(calendar.get(Calendar.MINUTE));
			layout.addView(timePicker);
		}
		// A ScrollView wraps the stacked date and time pickers so both stay reachable on short
		// screens.
		ScrollView scrollView = new ScrollView(context);
		scrollView.addView(layout);

		new AlertDialog.Builder(context)
				.setView(scrollView)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The Calendar is reused, so without specific time its hour and minute
						// keep their earlier values, and the date-only format simply drops them.
						calendar.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth());
						if (specificTime) {
							calendar.set(Calendar.HOUR_OF_DAY, timePicker.getCurrentHour());
							calendar.set(Calendar.MINUTE, timePicker.getCurrentMinute());
						}
						handler.handle(format.format(calendar.getTime()));
					}
				})
				.setNegativeButton("取消", null)
				.create().show();
	}
}
