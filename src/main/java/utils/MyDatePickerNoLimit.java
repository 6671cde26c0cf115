/*
 * Shows the same year/month/day dialog as MyDatePicker, but without the 36-month window: years
 * move freely in both directions and months run from 1 to 12 in any year. The TextViews hold the
 * selected date; the setters write them and the getters parse them back. Arrow pairs are enabled
 * through their image and tag. A year change re-applies the shown month, which then checks the day
 * against the new month's length, so a day that no longer fits is reset. OK passes the parsed
 * values to the IDatePickerSelect given to show.
 */
package utils;

import Interface.IDatePickerSelect;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import commons.Constants;
import commons.SystemUtils;

import control.MyDialog;

import java.util.Calendar;

import xlk.hotel.helper.beijing.R;

public class MyDatePickerNoLimit implements View.OnClickListener {
	public static final int MONTH = 1;
	public static final int DAY = 2;
	private Context context;
	private int type; // 1表示只选年月，不选日 2表示可以全选

	private TextView year_text;
	private TextView month_text;
	private TextView day_text;
	private ImageView year_arrow_up;
	private ImageView year_arrow_down;
	private ImageView month_arrow_up;
	private ImageView month_arrow_down;
	private ImageView day_arrow_up;
	private ImageView day_arrow_down;

	private IDatePickerSelect IPicker;

	public MyDatePickerNoLimit(Context context, int type) {
		this.context = context;
		this.type = type;
	}

	public void show(IDatePickerSelect InterfacePicker) {

		this.IPicker = InterfacePicker;

		View date_view = View.inflate(context, R.layout.date_picker_layout,
				null);
		year_arrow_up = (ImageView) date_view.findViewById(R.id.year_arrow_up);
		year_arrow_down = (ImageView) date_view
				.findViewById(R.id.year_arrow_down);
		month_arrow_up = (ImageView) date_view
				.findViewById(R.id.month_arrow_up);
		month_arrow_down = (ImageView) date_view
				.findViewById(R.id.month_arrow_down);
		day_arrow_up = (ImageView) date_view.findViewById(R.id.day_arrow_up);
		day_arrow_down = (ImageView) date_view
				.findViewById(R.id.day_arrow_down);

		year_text = (TextView) date_view.findViewById(R.id.year);
		month_text = (TextView) date_view.findViewById(R.id.month);
		day_text = (TextView) date_view.findViewById(R.id.day);
		if (Constants.screenWidth <= 640) {
			int textSize = context.getResources().getDimensionPixelSize(
					R.dimen.ur_text_size_7);
			year_text.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
			month_text.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
			day_text.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		}
		year_arrow_up.setOnClickListener(this);
		year_arrow_down.setOnClickListener(this);
		month_arrow_up.setOnClickListener(this);
		month_arrow_down.setOnClickListener(this);
		day_arrow_up.setOnClickListener(this);
		day_arrow_down.setOnClickListener(this);

		final Calendar calendar = Calendar.getInstance();
		// setCurrentYear re-applies whatever month the inflated layout shows. If that text is not
		// a number from 1 to 12, the call returns at once, and the next line sets the real month.
		setCurrentYear(calendar.get(Calendar.YEAR));
		setCurrentMonth(calendar.get(Calendar.MONTH) + 1);
		View day_line = date_view.findViewById(R.id.day_line);
		View day_linear = date_view.findViewById(R.id.day_linear);
		if (type == MONTH) {
			// In month-only mode the day stays 0: later month changes find that 0 is not above the
			// month's length and pass it to setCurrentDay, which ignores it.
			day_text.setText("0");
			day_line.setVisibility(View.GONE);
			day_linear.setVisibility(View.GONE);
		} else if (type == DAY) {
			setCurrentDay(calendar.get(Calendar.DAY_OF_MONTH));
			day_line.setVisibility(View.VISIBLE);
			day_linear.setVisibility(View.VISIBLE);
		}
		openDatePicker(date_view);
	}

	private void openDatePicker(View view) {
		final MyDialog mDialog = new MyDialog(this.context);
		View line = mDialog.getDialogView().findViewById(R.id.line);
		line.setVisibility(View.GONE);
		mDialog.setTitle("选择档期");
		mDialog.setView(view);

		mDialog.setLeftButton(context.getString(R.string.cancel),
				new View.OnClickListener() {
					public void onClick(View v) {
						mDialog.dismiss();
					}
				});

		mDialog.setRightButton(context.getString(R.string.ok),
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// In MONTH mode the day argument is 0.
						IPicker.BeSelected(getCurrentYear(), getCurrentMonth(),
								getCurrentDay());
						mDialog.dismiss();
					}
				});
		mDialog.setButtonLight(2);
		mDialog.show();
	}

	private int[] getYearArray() {
		Calendar c = Calendar.getInstance();
		int startYear = c.get(Calendar.YEAR);
		c.add(Calendar.MONTH, 36);
		int endYear = c.get(Calendar.YEAR);
		int[] yearArray = { startYear, endYear };
		return yearArray;
	}

	private int[] getMonthByYear(int year) {
		int[] monthArray = new int[2];
		Calendar c = Calendar.getInstance();
		int startYear = c.get(Calendar.YEAR);
		int startMonth = c.get(Calendar.MONTH) + 1;
		c.add(Calendar.MONTH, 36);
		int endYear = c.get(Calendar.YEAR);
		int endMonth = c.get(Calendar.MONTH) + 1;

		if (year == startYear) {
			monthArray[0] = startMonth;
			monthArray[1] = 12;
		} else if (year == endYear) {
			monthArray[0] = 1;
			monthArray[1] = endMonth;
		} else {
			monthArray[0] = 1;
			monthArray[1] = 12;
		}
		return monthArray;
	}

	/**
	 * Depends on year_text already holding the year, e.g. month 2 with 2023 shown gives {1, 28}.
	 */
	private int[] getDayByMonth(int month) {
		int[] dayArray = { 1, getMaxDayByMonth(getCurrentYear(), month) };
		return dayArray;
	}

	/**
	 * Unlike MyDatePicker, changing the year leaves the month as it is; the day is checked
	 * against that month of the new year, as a month change does.
	 */
	public void setCurrentYear(int year) {
		if (year_text != null) {
			year_text.setText(year + "");
		}
		setCurrentMonth(getCurrentMonth());
	}

	public void setCurrentMonth(int month) {
		if (month < 1 || month > 12) {
			return;
		}
		if (month_text != null) {
			month_text.setText(month + "");
		}

		// Months stop at 1 and 12 rather than wrapping into the neighbouring year.
		if (month == 1) {
			// 当前是1月，不能再减少月份
			this.setArrowUpIsValid(Calendar.MONTH, false);
			this.setArrowDownIsValid(Calendar.MONTH, true);
		} else if (month == 12) {
			// 当前是12月，不能再增加月份
			this.setArrowUpIsValid(Calendar.MONTH, true);
			this.setArrowDownIsValid(Calendar.MONTH, false);
		}else{
			this.setArrowUpIsValid(Calendar.MONTH, true);
			this.setArrowDownIsValid(Calendar.MONTH, true);
		}

		// A day beyond the new month's last day falls back to day 1, not to the last day, e.g. 31
		// January moved to February 2023 (28 days) becomes 1 February. Otherwise the same day is
		// set again so that its arrows are recomputed for the new length.
		int DayArrayByMonth[] = getDayByMonth(month);
		int min_day_of_month = DayArrayByMonth[0];
		int max_day_of_month = DayArrayByMonth[1];
		if (getCurrentDay() > max_day_of_month) {
			this.setCurrentDay(min_day_of_month);
		} else {
			this.setCurrentDay(getCurrentDay());
		}
	}

	/**
	 * Accepts 1..31. The month's real length is enforced by the day arrows and by the clamp in
	 * setCurrentMonth.
	 */
	public void setCurrentDay(int day) {
		if (day < 1 || day > 31) {
			return;
		}

		if (day_text != null) {
			day_text.setText(day + "");
		}
		
		int[] dayArray = getDayByMonth(this.getCurrentMonth());
		
		// Every month has at least 28 days, so the first and last day never coincide, and no
		// branch disables both arrows.
		if(day == dayArray[0]){
			this.setArrowUpIsValid(Calendar.DAY_OF_MONTH, false);
			this.setArrowDownIsValid(Calendar.DAY_OF_MONTH, true);
		}else if(day == dayArray[dayArray.length - 1]){
			this.setArrowUpIsValid(Calendar.DAY_OF_MONTH, true);
			this.setArrowDownIsValid(Calendar.DAY_OF_MONTH, false);
		}else{
			this.setArrowUpIsValid(Calendar.DAY_OF_MONTH, true);
			this.setArrowDownIsValid(Calendar.DAY_OF_MONTH, true);
		}
	}

	/**
	 * Returns 0 if the view is missing or its text is not numeric.
	 */
	public int getCurrentYear() {
		int year = 0;
		if (year_text != null) {
			String temp = year_text.getText().toString();
			if (SystemUtils.isNumber(temp)) {
				year = Integer.parseInt(temp);
			}
		}

		return year;
	}

	public int getCurrentMonth() {
		int month = 0;
		if (month_text != null) {
			String temp = month_text.getText().toString();
			if (SystemUtils.isNumber(temp)) {
				month = Integer.parseInt(temp);
			}
		}

		return month;
	}

	public int getCurrentDay() {
		int day = 0;
		if (day_text != null) {
			String temp = day_text.getText().toString();
			if (SystemUtils.isNumber(temp)) {
				day = Integer.parseInt(temp);
			}
		}
		return day;
	}

	/**
	 * This class passes only MONTH and DAY_OF_MONTH here. Any field other than YEAR or MONTH picks
	 * the day arrow, and a null tag marks the arrow as disabled.
	 */
	private void setArrowUpIsValid(int field, boolean isValid) {
		ImageView view;
		if (field == Calendar.YEAR) {
			view = year_arrow_up;
		} else if (field == Calendar.MONTH) {
			view = month_arrow_up;
		} else {
			view = day_arrow_up;
		}

		if (isValid) {
			view.setImageResource(R.drawable.arrow_date_up);
			view.setTag("valid");
		} else {
			view.setImageResource(R.drawable.arrow_date_up_disable);
			view.setTag(null);
		}
	}

	private void setArrowDownIsValid(int field, boolean isValid) {
		ImageView view;
		if (field == Calendar.YEAR) {
			view = year_arrow_down;
		} else if (field == Calendar.MONTH) {
			view = month_arrow_down;
		} else {
			view = day_arrow_down;
		}

		if (isValid) {
			view.setImageResource(R.drawable.arrow_date_down);
			view.setTag("valid");
		} else {
			view.setImageResource(R.drawable.arrow_date_down_disable);
			view.setTag(null);
		}
	}

	/**
	 * Converts the 1-based month to Calendar's 0-based month and fixes day 1 so the date stays in
	 * that month before its length is read, e.g. (2024, 2) gives 29.
	 */
	private int getMaxDayByMonth(int year, int month) {
		Calendar calendar = Calendar.getInstance();
		calendar.set(year, month - 1, 1);
		int maxDay = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);

		return maxDay;
	}

	public void onClick(View v) {
		switch (v.getId()) {
		// Year arrows are never given a tag or an image by this class, so year clicks are not
		// gated and the year has no bound.
		case R.id.year_arrow_up:
			setCurrentYear(getCurrentYear() - 1);
			break;
		case R.id.year_arrow_down:
			setCurrentYear(getCurrentYear() + 1);
			break;
		// Month and day clicks are gated by the tags set in setCurrentMonth and setCurrentDay.
		case R.id.month_arrow_up:
			if (month_arrow_up.getTag() != null) {
				setCurrentMonth(getCurrentMonth() - 1);
			}
			break;
		case R.id.month_arrow_down:
			if (month_arrow_down.getTag() != null) {
				setCurrentMonth(getCurrentMonth() + 1);
			}
			break;
		case R.id.day_arrow_up:
			if (day_arrow_up.getTag() != null) {
				setCurrentDay(getCurrentDay() - 1);
			}
			break;
		case R.id.day_arrow_down:
			if (day_arrow_down.getTag() != null) {
				setCurrentDay(getCurrentDay() + 1);
			}
			break;
		default:
			break;
		}
	}
}
