/*
 * Shows a year/month/day picker inside a MyDialog and hands the chosen values to an
 * IDatePickerSelect when OK is pressed. The picker is limited to a window that runs from the
 * current month to 36 months ahead. The three TextViews are the only store of the selected date:
 * each setter writes its text and the getters parse it back, so each setter reads the results of
 * the others. Each setter also enables or disables its arrow pair by image and tag, and onClick
 * acts only on arrows whose tag is set. A year change cascades into a month reset, and a month
 * change into a day reset.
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

public class MyDatePicker implements View.OnClickListener {
	public static final int MONTH = 1;
	public static final int DAY = 2;
	private Context context;
	/**
	 * Compared with MONTH and DAY in show; any other value leaves the day row as inflated and sets
	 * no initial day.
	 */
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

	/**
	 * Set by show before the dialog opens; the OK button calls it.
	 */
	private IDatePickerSelect IPicker;

	public MyDatePicker(Context context, int type) {
		this.context = context;
		this.type = type;
	}

	public void show(IDatePickerSelect InterfacePicker) {

		this.IPicker = InterfacePicker;

		View date_view = View.inflate(context, R.layout.date_picker_layout,
				null);
		// The arrow fields must be filled before the setters below run, because setArrowUpIsValid
		// and setArrowDownIsValid use them without a null check.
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
		// On narrow screens the text size is taken as raw pixels from a dimension
		// resource.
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

		// For the current year, setCurrentYear already selects the current month as the first
		// month of the window, so this call sets the same value again. In DAY mode that month
		// change has reset the day to 1 before today's day is applied below.
		final Calendar calendar = Calendar.getInstance();
		setCurrentYear(calendar.get(Calendar.YEAR));
		setCurrentMonth(calendar.get(Calendar.MONTH) + 1);
		View day_line = date_view.findViewById(R.id.day_line);
		View day_linear = date_view.findViewById(R.id.day_linear);
		if (type == MyDatePicker.MONTH) {
			// Month-only mode reports day 0, and setCurrentDay rejects 0, so the text is written
			// directly.
			day_text.setText("0");
			day_line.setVisibility(View.GONE);
			day_linear.setVisibility(View.GONE);
		} else if (type == MyDatePicker.DAY) {
			setCurrentDay(calendar.get(Calendar.DAY_OF_MONTH));
			day_line.setVisibility(View.VISIBLE);
			day_linear.setVisibility(View.VISIBLE);
		}
		openDatePicker(date_view);
	}

	private void openDatePicker(View view) {
		// The local dialog is captured as final by both button listeners so that each can dismiss
		// it.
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
						// The values are parsed from the TextViews at the moment of the press; in
						// MONTH mode the day comes back as 0.
						IPicker.BeSelected(getCurrentYear(), getCurrentMonth(),
								getCurrentDay());
						mDialog.dismiss();
					}
				});
		mDialog.setButtonLight(2);
		mDialog.show();
	}

	/**
	 * Returns the first and last year of the window, e.g. March 2024 plus 36 months gives {2024,
	 * 2027}. It is computed from the clock on each call, so the window moves with the date.
	 */
	private int[] getYearArray() {
		Calendar c = Calendar.getInstance();
		int startYear = c.get(Calendar.YEAR);
		c.add(Calendar.MONTH, 36);
		int endYear = c.get(Calendar.YEAR);
		int[] yearArray = { startYear, endYear };
		return yearArray;
	}

	/**
	 * Returns the first and last allowed month for a year. With now at March 2024 and the end at
	 * March 2027, 2024 gives {3, 12}, 2027 gives {1, 3}, and 2025 or 2026 give {1, 12}; a year
	 * outside the window also falls through to {1, 12}.
	 */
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
	 * Gives the day range of the month in the year currently shown, so year_text must already hold
	 * the year, e.g. month 2 with 2024 shown gives {1, 29}.
	 */
	private int[] getDayByMonth(int month) {
		int[] dayArray = { 1, getMaxDayByMonth(getCurrentYear(), month) };
		return dayArray;
	}

	/**
	 * Changing the year jumps the month to the first allowed month of that year, which in turn
	 * resets the day.
	 */
	public void setCurrentYear(int year) {
		if (year_text != null) {
			year_text.setText(year + "");
		}

		int[] yearArray = getYearArray();
		if (year == yearArray[0]) {
			// "Up" moves to an earlier year, so it is disabled at the first year of the window.
			this.setArrowUpIsValid(Calendar.YEAR, false);
			this.setArrowDownIsValid(Calendar.YEAR, true);
		} else if (year == yearArray[yearArray.length - 1]) {
			this.setArrowUpIsValid(Calendar.YEAR, true);
			this.setArrowDownIsValid(Calendar.YEAR, false);
		} else {
			this.setArrowUpIsValid(Calendar.YEAR, true);
			this.setArrowDownIsValid(Calendar.YEAR, true);
		}

		this.setCurrentMonth(getMonthByYear(year)[0]);
	}

	/**
	 * Months outside 1..12 are ignored. The arrow state comes from the allowed range of the year
	 * shown, so the year must be set first.
	 */
	public void setCurrentMonth(int month) {
		if (month < 1 || month > 12) {
			return;
		}
		if (month_text != null) {
			month_text.setText(month + "");
		}

		int[] monthArray = getMonthByYear(this.getCurrentYear());
		// A one-month range, such as the first year of the window when it starts in December,
		// disables both arrows and leaves the day untouched.
		if (monthArray[0] == monthArray[monthArray.length - 1]) {
			this.setArrowUpIsValid(Calendar.MONTH, false);
			this.setArrowDownIsValid(Calendar.MONTH, false);
		} else {
			if (month == monthArray[0]) {
				this.setArrowUpIsValid(Calendar.MONTH, false);
				this.setArrowDownIsValid(Calendar.MONTH, true);
			} else if (month == monthArray[monthArray.length - 1]) {
				this.setArrowUpIsValid(Calendar.MONTH, true);
				this.setArrowDownIsValid(Calendar.MONTH, false);
			} else {
				this.setArrowUpIsValid(Calendar.MONTH, true);
				this.setArrowDownIsValid(Calendar.MONTH, true);
			}
			// Changing the month resets the day to 1; month-only mode keeps its day 0.
			this.setCurrentDay(type == MyDatePicker.MONTH ? 0 : getDayByMonth(month)[0]);
		}
	}

	/**
	 * Only values outside 1..31 are rejected. The month's real last day is enforced by the arrows,
	 * which are disabled there, so clicks cannot pass it.
	 */
	public void setCurrentDay(int day) {
		if (day < 1 || day > 31) {
			return;
		}

		if (day_text != null) {
			day_text.setText(day + "");
		}
		int[] dayArray = getDayByMonth(this.getCurrentMonth());
		if (dayArray[0] == dayArray[dayArray.length - 1]) {
			this.setArrowUpIsValid(Calendar.DAY_OF_MONTH, false);
			this.setArrowDownIsValid(Calendar.DAY_OF_MONTH, false);
		} else {

			if (day == dayArray[0]) {
				this.setArrowUpIsValid(Calendar.DAY_OF_MONTH, false);
				this.setArrowDownIsValid(Calendar.DAY_OF_MONTH, true);
			} else if (day == dayArray[dayArray.length - 1]) {
				this.setArrowUpIsValid(Calendar.DAY_OF_MONTH, true);
				this.setArrowDownIsValid(Calendar.DAY_OF_MONTH, false);
			} else {
				this.setArrowUpIsValid(Calendar.DAY_OF_MONTH, true);
				this.setArrowDownIsValid(Calendar.DAY_OF_MONTH, true);
			}
		}
	}

	/**
	 * Returns 0 when the view has not been inflated yet or its text is not numeric; the other two
	 * getters behave the same way.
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
	 * Any field other than YEAR or MONTH selects the day arrow. The tag doubles as the enabled
	 * flag, because onClick acts only when it is non-null.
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
	 * The 1-based month is converted to Calendar's 0-based month, and day 1 keeps the date inside
	 * that month before its length is read, e.g. (2023, 2) gives 28.
	 */
	private int getMaxDayByMonth(int year, int month) {
		Calendar calendar = Calendar.getInstance();
		calendar.set(year, month - 1, 1);
		int maxDay = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);

		return maxDay;
	}

	/**
	 * Up moves to the previous value and down to the next. A click is ignored while its arrow's
	 * tag is null, which keeps every field inside the ranges the setters computed.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.year_arrow_up:
			if (year_arrow_up.getTag() != null) {
				setCurrentYear(getCurrentYear() - 1);
			}
			break;
		case R.id.year_arrow_down:
			if (year_arrow_down.getTag() != null) {
				setCurrentYear(getCurrentYear() + 1);
			}
			break;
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
