/*
 * Shows a full-screen dialog with a CalendarPage month view in which the user toggles days green
 * to pick dates, then passes the choice to MainActivity.setScheduleFilter. Selection lives only in
 * each day view's R.id.view_color tag: the green colour id means selected, and the
 * listitem_selector drawable id or no tag means not selected. The arrows, radio buttons, clear and
 * OK buttons all read or rewrite this tag, mostly through setDataViewBg. The dialog and every
 * listener are built on the first showCalendarView call, and later calls only show the same dialog
 * again.
 */
package main;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import commons.Constants;

import control.MyFullDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

import view.CalendarPage;
import view.LunarCalendar;

import xlk.hotel.helper.beijing.R;

public class CalendarSelect {
	private View calendar_view;
	private MainActivity mainActivity;
	private CalendarPage calendar_page;
	private MyFullDialog full_dialog;
	
	private final int ADD_CALENDAR = 1;
	/**
	 * Draws the days once the delayed ADD_CALENDAR message arrives, unless the activity is gone or
	 * finishing.
	 */
	private Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			if(mainActivity != null && !mainActivity.isFinishing()){
				if(msg.what == ADD_CALENDAR){
					calendar_page.showDays();
				}
			}
		}
	};
	
	public CalendarSelect(MainActivity _context){
		this.mainActivity = _context;
		calendar_view = View.inflate(mainActivity, R.layout.full_calendar, null);
	}
	
	/**
	 * calendar_page is assigned only inside this first-time branch, so addMonth, isCheckedMonth
	 * and the listeners depend on this method having run once.
	 */
	public void showCalendarView(){
		if(full_dialog == null){
			full_dialog = new MyFullDialog(mainActivity);
			final RadioButton radio_weedend = (RadioButton)calendar_view.findViewById(R.id.radio_1);
			final RadioButton radio_month = (RadioButton)calendar_view.findViewById(R.id.radio_2);
			ImageView left_arrow = (ImageView)calendar_view.findViewById(R.id.left_arrow);
			ImageView right_arrow = (ImageView)calendar_view.findViewById(R.id.right_arrow);
			final TextView month_show = (TextView)calendar_view.findViewById(R.id.month_show);
			
			calendar_page = (CalendarPage)calendar_view.findViewById(R.id.calendar_view);
			// The page is forced to the full screen width before the first draw.
			calendar_page.getLayoutParams().width = Constants.screenWidth;
			// The first showDays happens 200 ms later through the handler, not here. addMonth with
			// 0 below only sets the month label.
			handler.sendEmptyMessageDelayed(ADD_CALENDAR, 200);
			
			addMonth(month_show, 0);
			calendar_page.setCalDayClickListerner(new CalendarPage.OnDayClickListener() {

				public void onDayClick(LunarCalendar pCal, View pView) {
					
					// A day with no tag counts as unselected. Tagging it first lets the toggle
					// below turn it green on the first tap.
					if(pView.getTag(R.id.view_color)==null){
						pView.setTag(R.id.view_color, R.drawable.listitem_selector);
					}
					// Comparing the Integer with an int resource id unboxes it, so this is a value
					// comparison rather than a reference comparison.
					Integer view_tag = (Integer)pView.getTag(R.id.view_color);
					if(view_tag==R.drawable.listitem_selector){
						pView.setBackgroundColor(mainActivity.getResources().getColor(R.color.color_green));
						pView.setTag(R.id.view_color,R.color.color_green);
					}else{
						pView.setBackgroundResource(R.drawable.listitem_selector);
						pView.setTag(R.id.view_color, R.drawable.listitem_selector);
					}
				}
			});
			
			left_arrow.setOnClickListener(new View.OnClickListener() {
				
				public void onClick(View v) {
					// Moving to another month redraws the days, and every day of the new month is
					// reset to unselected. addMonth also unchecks both radio buttons.
					addMonth(month_show, -1);
					ArrayList<View> month_list = calendar_page.getSpecialViews(CalendarPage.DAYS_KIND_MONTH);
					for (int i = 0; i < month_list.size(); i++) {
						setDataViewBg(month_list.get(i),false);
					}
				}
			});
			right_arrow.setOnClickListener(new View.OnClickListener() {
				
				public void onClick(View v) {
					addMonth(month_show, 1);
					ArrayList<View> month_list = calendar_page.getSpecialViews(CalendarPage.DAYS_KIND_MONTH);
					for (int i = 0; i < month_list.size(); i++) {
						setDataViewBg(month_list.get(i),false);
					}
				}
			});
			radio_weedend.setOnClickListener(new View.OnClickListener() {
				
				public void onClick(View v) {
					// The two radio buttons are kept exclusive by hand. Choosing weekends first
					// clears the whole month and then marks only the weekend days.
					if(radio_weedend.isChecked()){
						radio_month.setChecked(false);
					}
					ArrayList<View> month_list = calendar_page.getSpecialViews(CalendarPage.DAYS_KIND_MONTH);
					for (int i = 0; i < month_list.size(); i++) {
						setDataViewBg(month_list.get(i), false);
					}
					ArrayList<View> weekend_list = calendar_page.getSpecialViews(CalendarPage.DAYS_KIND_WEEKENDS);
					for (int i = 0; i < weekend_list.size(); i++) {
						setDataViewBg(weekend_list.get(i), true);
					}
				}
			});
			radio_month.setOnClickListener(new View.OnClickListener() {
				
				public void onClick(View v) {
					// Marking every day green is what makes isCheckedMonth return true when OK is
					// pressed.
					if(radio_month.isChecked()){
						radio_weedend.setChecked(false);
					}
					ArrayList<View> month_list = calendar_page.getSpecialViews(CalendarPage.DAYS_KIND_MONTH);
					for (int i = 0; i < month_list.size(); i++) {
						setDataViewBg(month_list.get(i), true);
					}
				}
			});
			Button btn_clear = (Button)calendar_view.findViewById(R.id.btn_clear);
			Button btn_cancel = (Button)calendar_view.findViewById(R.id.btn_cancel);
			Button btn_ok = (Button)calendar_view.findViewById(R.id.btn_ok);
			btn_clear.setOnClickListener(new View.OnClickListener() {
				
				public void onClick(View v) {
					radio_weedend.setChecked(false);
					radio_month.setChecked(false);
					ArrayList<View> month_list = calendar_page.getSpecialViews(CalendarPage.DAYS_KIND_MONTH);
					for (int i = 0; i < month_list.size(); i++) {
						setDataViewBg(month_list.get(i), false);
					}
				}
			});
			btn_cancel.setOnClickListener(new View.OnClickListener() {
				
				public void onClick(View v) {
					full_dialog.dismiss();
				}
			});
			btn_ok.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					// Collects the LunarCalendar stored under R.id.view_date for every day tagged
					// green.
					ArrayList<LunarCalendar> calendar_list = new ArrayList<LunarCalendar>();
					ArrayList<View> month_list = calendar_page.getSpecialViews(CalendarPage.DAYS_KIND_MONTH);
					for (int i = 0; i < month_list.size(); i++) {
						if (month_list.get(i).getTag(R.id.view_color) != null) {
							Integer view_color = (Integer) month_list.get(i).getTag(R.id.view_color);
							if(view_color == R.color.color_green){
								LunarCalendar lcalendar = (LunarCalendar)month_list.get(i).getTag(R.id.view_date);
								calendar_list.add(lcalendar);
							}
						}
					}
					// Three outcomes are possible. With no green day, both values are null. With
					// the whole month green, a year-month string and a null array are sent.
					// Otherwise "0" is sent together with the chosen days as yyyy-MM-dd strings.
					String selected_month = "0";
					String[] date_array = null;
					if (calendar_list.size() <= 0) {
						selected_month = null;
					} else {
						if(isCheckedMonth()){
							selected_month = formatToMonth(calendar_page.getCalendar());
						}else{
							date_array = new String[calendar_list.size()];
							for (int i = 0; i < calendar_list.size(); i++) {
								long time = calendar_list.get(i).getTimeInMillis();
								date_array[i] = formatDay(time);
							}
						}
					}
					mainActivity.setScheduleFilter(selected_month, date_array);
					full_dialog.dismiss();
				}
			});
			full_dialog.setContentView(calendar_view);
		}
			full_dialog.show();
	}
	
	/**
	 * Background and tag are always changed together, because the tag alone is what the OK button
	 * and isCheckedMonth read.
	 */
	private void setDataViewBg(View pView,boolean isChecked){
		if(isChecked){
			pView.setBackgroundColor(mainActivity.getResources().getColor(R.color.color_green));
			pView.setTag(R.id.view_color,R.color.color_green);
		}else{
			pView.setBackgroundResource(R.drawable.listitem_selector);
			pView.setTag(R.id.view_color, R.drawable.listitem_selector);
		}
	}
	
	/**
	 * Returns false at the first day that is untagged or unselected. An empty month list would
	 * give true, but it is only called after at least one green day was found.
	 */
	private boolean isCheckedMonth(){
		ArrayList<View> month_list = calendar_page.getSpecialViews(CalendarPage.DAYS_KIND_MONTH);
		for(int i=0;i<month_list.size();i++){
			if(month_list.get(i).getTag(R.id.view_color) == null){
				return false;
			}
			Integer tag = (Integer)month_list.get(i).getTag(R.id.view_color);
			if(tag == R.drawable.listitem_selector){
				return false;
			}
		}
		return true;
	}
	
	private String formatYearMonth(Calendar calendar){
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy年MM月");
		return formatter.format(calendar.getTime());
	}
	
	/**
	 * Shifts the page's Calendar by the given number of months (for example, -1 from March gives
	 * February), updates the label and hands the Calendar back to the page. With 0 it only
	 * refreshes the label. Days are redrawn only when the month changed, and both radio buttons
	 * are unchecked every time.
	 */
	private void addMonth(TextView month_show, int month) {
		RadioButton radio_weedend = (RadioButton) calendar_view.findViewById(R.id.radio_1);
		RadioButton radio_month = (RadioButton) calendar_view.findViewById(R.id.radio_2);
		Calendar calendar = calendar_page.getCalendar();
		if (month != 0) {
			calendar.add(Calendar.MONTH, month);//向前或向后展开
		}
		month_show.setText(formatYearMonth(calendar));
		calendar_page.setCalendar(calendar);
		if (month != 0) {
			calendar_page.showDays();
		}
		radio_weedend.setChecked(false);
		radio_month.setChecked(false);
	}
	
	/**
	 * Calendar.MONTH is zero-based, hence the +1. There is no zero padding, so September appends
	 * "9" to the year while December appends "12".
	 */
	private String formatToMonth(Calendar calendar){
		int year = calendar.get(Calendar.YEAR);
		int month = calendar.get(Calendar.MONTH) +1;
		return ""+year+""+month;
	}
	
	/**
	 * Formats a millisecond time as a yyyy-MM-dd string in the default time zone.
	 */
	private String formatDay(long time){
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
		return formatter.format(time);
	}
}
