/*
 * Shows one month as a grid of 42 day cells in six rows of seven, starting on the Sunday on or
 * before the 1st. Each cell shows the gregorian day and a lunar line, which is a festival, lunar
 * month name, solar term or lunar day. setCalendar and setHotDays only store state, and
 * setCalendar also swaps in a loading view. showDays then works out where the grid starts, builds
 * the rows once, and refills every cell in fillDate, which puts the grid back in place of the
 * loading view. fillDate also rebuilds the in-month and weekend cell lists that getSpecialViews
 * returns, and routes cell clicks to the listener.
 */
package view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import bean.HotDays;

import commons.MyLog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;

import xlk.hotel.helper.beijing.R;

public class CalendarPage extends LinearLayout {
	private static final String TAG = CalendarPage.class.getSimpleName();

	/**
	 * Kept from the constructor so rows and the loading view can be inflated later, outside the
	 * constructor.
	 */
	private Context mContext;
	/**
	 * Month to display; only its year and month are read, and it stays null until setCalendar or
	 * the first initCalendar.
	 */
	private Calendar mCalendar;
	private GregorianCalendar mGCalendar;
	private DateFormatter mFormatter;

	private HotDays mHotDays;

	private LinearLayout layoutDays;
	/**
	 * Cell views indexed row * 7 + column, with column 0 as Sunday and 6 as Saturday; the two text
	 * arrays use the same index.
	 */
	private LinearLayout[] vDays = new LinearLayout[42];
	private TextView[] tvGregorianDays = new TextView[42];
	private TextView[] tvLunarDays = new TextView[42];

	/**
	 * Start of the first grid cell (the Sunday at or before the 1st); cell i is this plus i whole
	 * days.
	 */
	private long mFirstDayMills = 0;
	/**
	 * Day-of-month values that fillDate compares with each cell's gregorian day to mark the
	 * month's two solar terms.
	 */
	private int mSolarTerm1 = 0;
	private int mSolarTerm2 = 0;
	private LunarCalendar[] mCurrLunarDays = new LunarCalendar[42];

	/**
	 * Set during fillDate once row 5 or 6 starts in the next month, so that row collapses instead
	 * of leaving an empty row.
	 */
	private boolean mBlank = false;

	private OnDayClickListener mClickListener;
	/**
	 * True until initView has built the week rows; the cell views are then reused for every later
	 * month.
	 */
	private boolean mDraw = true;
	public static final String SELECT_DAY = "SELECT_DAY";

	private ArrayList<View> mWeekendList = new ArrayList<View>();
	private ArrayList<View> mMonthList = new ArrayList<View>();

	public CalendarPage(Context context) {
		super(context);
		init(context);
	}

	public CalendarPage(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context pContext) {
		mContext = pContext;
		layoutDays = new LinearLayout(mContext);
		layoutDays.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		addProgress();
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
	}

	/**
	 * Example: if the 1st is a Wednesday, DAY_OF_WEEK is 4, so offset = 1 - 4 = -3 and the grid
	 * starts on the Sunday three days earlier. If the 1st is a Sunday, the offset is 0.
	 */
	private void initCalendar() {
		if (mCalendar == null)
			mCalendar = Calendar.getInstance();
		MyLog.i(TAG, "Year" + mCalendar.get(Calendar.YEAR));
		MyLog.i(TAG, "Month" + (mCalendar.get(Calendar.MONTH) + 1));
		mGCalendar = new GregorianCalendar(mCalendar.get(Calendar.YEAR), mCalendar.get(Calendar.MONTH), 1);
		int offset = Calendar.SUNDAY - mGCalendar.get(Calendar.DAY_OF_WEEK);
		mGCalendar.add(Calendar.DAY_OF_MONTH, offset);
		mFirstDayMills = mGCalendar.getTimeInMillis();
		mSolarTerm1 = LunarCalendar.getSolarTerm(mCalendar.get(Calendar.YEAR), 1 + 2 * mCalendar.get(Calendar.MONTH));
		mSolarTerm2 = LunarCalendar.getSolarTerm(mCalendar.get(Calendar.YEAR), 2 + 2 * mCalendar.get(Calendar.MONTH));
		mFormatter = new DateFormatter(this.getResources());
	}

	private void initView() {
		layoutDays.removeAllViews();
		layoutDays.setOrientation(LinearLayout.VERTICAL);
		View vWeekTitle = inflate(mContext, R.layout.view_calendar_week_title, null);
		vWeekTitle.setBackgroundResource(R.drawable.border_gray_bottom_left_right);
		layoutDays.addView(vWeekTitle);
		// Builds 42 / 7 = 6 week rows. Only the Sunday cell gets a left border, so adjacent cells
		// do not draw a doubled line.
		for (int i = 0; i < (vDays.length / 7); i++) {
			View vWeek = inflate(mContext, R.layout.view_calendar_week, null);
			vDays[i * 7 + 0] = (LinearLayout) vWeek.findViewById(R.id.v_sun);
			vDays[i * 7 + 0].setBackgroundResource(R.drawable.border_gray_bottom_left_right);
			tvGregorianDays[i * 7 + 0] = (TextView) ((LinearLayout) vWeek.findViewById(R.id.v_sun)).findViewById(R.id.tv_cell_gregorian);
			tvLunarDays[i * 7 + 0] = (TextView) ((LinearLayout) vWeek.findViewById(R.id.v_sun)).findViewById(R.id.tv_cell_lunar);

			vDays[i * 7 + 1] = (LinearLayout) vWeek.findViewById(R.id.v_mon);
			vDays[i * 7 + 1].setBackgroundResource(R.drawable.border_gray_bottom_right);
			tvGregorianDays[i * 7 + 1] = (TextView) ((LinearLayout) vWeek.findViewById(R.id.v_mon)).findViewById(R.id.tv_cell_gregorian);
			tvLunarDays[i * 7 + 1] = (TextView) ((LinearLayout) vWeek.findViewById(R.id.v_mon)).findViewById(R.id.tv_cell_lunar);

			vDays[i * 7 + 2] = (LinearLayout) vWeek.findViewById(R.id.v_tue);
			vDays[i * 7 + 2].setBackgroundResource(R.drawable.border_gray_bottom_right);
			tvGregorianDays[i * 7 + 2] = (TextView) ((LinearLayout) vWeek.findViewById(R.id.v_tue)).findViewById(R.id.tv_cell_gregorian);
			tvLunarDays[i * 7 + 2] = (TextView) ((LinearLayout) vWeek.findViewById(R.id.v_tue)).findViewById(R.id.tv_cell_lunar);

			vDays[i * 7 + 3] = (LinearLayout) vWeek.findViewById(R.id.v_wed);
			vDays[i * 7 + 3].setBackgroundResource(R.drawable.border_gray_bottom_right);
			tvGregorianDays[i * 7 + 3] = (TextView) ((LinearLayout) vWeek.findViewById(R.id.v_wed)).findViewById(R.id.tv_cell_gregorian);
			tvLunarDays[i * 7 + 3] = (TextView) ((LinearLayout) vWeek.findViewById(R.id.v_wed)).findViewById(R.id.tv_cell_lunar);

			vDays[i * 7 + 4] = (LinearLayout) vWeek.findViewById(R.id.v_thu);
			vDays[i * 7 + 4].setBackgroundResource(R.drawable.border_gray_bottom_right);
			tvGregorianDays[i * 7 + 4] = (TextView) ((LinearLayout) vWeek.findViewById(R.id.v_thu)).findViewById(R.id.tv_cell_gregorian);
			tvLunarDays[i * 7 + 4] = (TextView) ((LinearLayout) vWeek.findViewById(R.id.v_thu)).findViewById(R.id.tv_cell_lunar);

			vDays[i * 7 + 5] = (LinearLayout) vWeek.findViewById(R.id.v_fri);
			vDays[i * 7 + 5].setBackgroundResource(R.drawable.border_gray_bottom_right);
			tvGregorianDays[i * 7 + 5] = (TextView) ((LinearLayout) vWeek.findViewById(R.id.v_fri)).findViewById(R.id.tv_cell_gregorian);
			tvLunarDays[i * 7 + 5] = (TextView) ((LinearLayout) vWeek.findViewById(R.id.v_fri)).findViewById(R.id.tv_cell_lunar);

			vDays[i * 7 + 6] = (LinearLayout) vWeek.findViewById(R.id.v_sat);
			vDays[i * 7 + 6].setBackgroundResource(R.drawable.border_gray_bottom_right);
			tvGregorianDays[i * 7 + 6] = (TextView) ((LinearLayout) vWeek.findViewById(R.id.v_sat)).findViewById(R.id.tv_cell_gregorian);
			tvLunarDays[i * 7 + 6] = (TextView) ((LinearLayout) vWeek.findViewById(R.id.v_sat)).findViewById(R.id.tv_cell_lunar);

			layoutDays.addView(vWeek);
		}
	}

	/**
	 * Must run after initCalendar and initView, because it reads mFirstDayMills, the solar terms,
	 * mFormatter and the cell arrays those calls fill.
	 */
	private void fillDate() {
		mBlank = false;
		mWeekendList.clear();
		mMonthList.clear();
		// Removing all children drops the loading view that addProgress added, and re-adding
		// layoutDays shows the grid again.
		this.removeAllViews();
		this.addView(layoutDays);

		for (int i = 0; i < vDays.length; i++) {
			mCurrLunarDays[i] = new LunarCalendar(mFirstDayMills + i * 24 * 60 * 60 * 1000L);
			boolean isFestival = false;
			boolean isSolarTerm = false;

			boolean isOutOfRange = false;
			int gregorianDay = mCurrLunarDays[i].getGregorianDate(Calendar.DAY_OF_MONTH);

			// A cell in row 0 with a day above 7 belongs to the previous month. From i = 8 on, a
			// day below i - 13 belongs to the next month: at i = 35 the limit is 22, so day 3 is
			// out. In-month days at index i are at least i - 5, so they never fall below the
			// limit. Index 7 is always the 2nd or later of the shown month, so it is checked by
			// neither branch.
			if (i < 7) { // first row of whole month
				if (gregorianDay > 7)
					isOutOfRange = true;
			} else if (i > 7) { // last row of whole month
				if (gregorianDay < i - 7 - 6)
					isOutOfRange = true;
			}

			// fill gregorian date
			tvGregorianDays[i].setText(String.valueOf(gregorianDay));

			// fill lunar and festival
			int lunarFestivalIndex = mCurrLunarDays[i].getLunarFestival();
			// Order of the lunar line: lunar festival, gregorian festival, lunar month name on
			// lunar day 1, the first solar term, the second solar term, and otherwise the lunar
			// day name.
			if (lunarFestivalIndex >= 0) {
				tvLunarDays[i].setText(mFormatter.getLunarFestivalName(lunarFestivalIndex));
				isFestival = true;
			} else {
				int gregorianFestivalIndex = mCurrLunarDays[i].getGregorianFestival();
				if (gregorianFestivalIndex >= 0) {
					tvLunarDays[i].setText(mFormatter.getGregorianFestivalName(gregorianFestivalIndex));
					isFestival = true;
				} else {
					// When the lunar day is 1, the month name is shown instead of the day name.
					// Festivals take priority over this, and this takes priority over solar terms.
					if (mCurrLunarDays[i].getLunar(LunarCalendar.LUNAR_DAY) == 1) {
						tvLunarDays[i].setText(mFormatter.getMonthName(mCurrLunarDays[i]));
					} else if (!isOutOfRange && gregorianDay == mSolarTerm1) {
						tvLunarDays[i].setText(mFormatter.getSolarTermName(2 * mCurrLunarDays[i].getGregorianDate(Calendar.MONTH)));
						isSolarTerm = true;
					} else if (!isOutOfRange && gregorianDay == mSolarTerm2) {
						tvLunarDays[i].setText(mFormatter.getSolarTermName(2 * mCurrLunarDays[i].getGregorianDate(Calendar.MONTH) + 1));
						isSolarTerm = true;
					} else {
						tvLunarDays[i].setText(mFormatter.getDayName(mCurrLunarDays[i]));
					}
				}
			}
			// Cells are reused across months, so visibility, tag, background and colours are reset
			// here before the branches below change them.
			vDays[i].setVisibility(View.VISIBLE);
			vDays[i].findViewById(R.id.layout_days).setVisibility(View.VISIBLE);
			// The tag carries the cell's LunarCalendar for any code that reads it back from the
			// view.
			vDays[i].findViewById(R.id.layout_days).setTag(R.id.view_date,mCurrLunarDays[i]);
			vDays[i].findViewById(R.id.layout_days).setBackgroundResource(R.drawable.calendar_free_bg);
			// Example: if the next month starts at i = 31, cells 31 to 34 only hide their content
			// because cell 28 is in range, while cell 35 sets mBlank and cells 35 to 41 are
			// removed with GONE.
			if (isOutOfRange) {
				if (i == 28 || i == 35) {
					mBlank = true;
				}
				if (mBlank && i > 27) {
					vDays[i].setVisibility(View.GONE);
				} else {
					vDays[i].findViewById(R.id.layout_days).setVisibility(View.INVISIBLE);
				}
			} else {
				if (isFestival) {
					tvLunarDays[i].setTextColor(getResources().getColor(R.color.color_calendar_festival));
				} else if (isSolarTerm) {
					tvLunarDays[i].setTextColor(getResources().getColor(R.color.color_calendar_solarterm));
				} else { // the cell may keep a colour from the month it showed before
					tvLunarDays[i].setTextColor(getResources().getColor(R.color.text_gray_1));
				}
				// mMonthList ends up with one view per day of the shown month.
				mMonthList.add(vDays[i].findViewById(R.id.layout_days));
			}
			// Columns 0 and 6 are Sunday and Saturday. Red is set after the colour above, so on
			// weekends it overrides festival and solar term colours.
			if ((i % 7 == 0 || i % 7 == 6) && !isOutOfRange) {
				tvGregorianDays[i].setTextColor(getResources().getColor(R.color.text_red));
				tvLunarDays[i].setTextColor(getResources().getColor(R.color.text_red));
				mWeekendList.add(vDays[i].findViewById(R.id.layout_days));
			}

			// background by occupancy of the day
			if (!isOutOfRange && mHotDays != null) {
				// Occupancy cells get wider margins than the 1-pixel border below. Days match busy
				// and full only by day of month, and full is applied after busy, so a day in both
				// shows as full. In-range days listed in neither keep calendar_free_bg from above.
				int borderWidth = (int) getResources().getDimension(R.dimen.space_3);
				LayoutParams dayParas = (LayoutParams) vDays[i].findViewById(R.id.layout_days).getLayoutParams();
				dayParas.setMargins(borderWidth, borderWidth, borderWidth, borderWidth);
				if (mHotDays.free != null && mHotDays.free.length > 0) {
					if (mHotDays.busy != null && mHotDays.busy.length > 0) {
						for (int pColorDay : mHotDays.busy) {
							if (gregorianDay == pColorDay) {
								vDays[i].findViewById(R.id.layout_days).setBackgroundResource(R.drawable.calendar_busy_bg);
							}
						}
					}
					if (mHotDays.full != null && mHotDays.full.length > 0) {
						for (int pColorDay : mHotDays.full) {
							if (gregorianDay == pColorDay) {
								vDays[i].findViewById(R.id.layout_days).setBackgroundResource(R.drawable.calendar_full_bg);
							}
						}
					}
				} else {
					// When there is no free list, the busy and full lists are ignored and the cell
					// looks like an out-of-range cell.
					vDays[i].findViewById(R.id.layout_days).setBackgroundResource(R.drawable.listitem_selector);
				}
			} else {
				// border line
				LayoutParams dayParas = (LayoutParams) vDays[i].findViewById(R.id.layout_days).getLayoutParams();
				dayParas.setMargins(1, 1, 1, 1);
				vDays[i].findViewById(R.id.layout_days).setBackgroundResource(R.drawable.listitem_selector);
			}

			// The day is captured per cell, but mClickListener is read at click time, so a
			// listener set after showDays still receives clicks.
			final LunarCalendar selectLunarCal = mCurrLunarDays[i];
			vDays[i].findViewById(R.id.layout_days).setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (mClickListener != null)
						mClickListener.onDayClick(selectLunarCal, v);
				}
			});
		}
	}

	/**
	 * Call again after setCalendar or setHotDays, since those only store state or show the loading
	 * view.
	 */
	public void showDays() {
		initCalendar();
		if (mDraw) {
			initView();
			mDraw = false;
		}
		fillDate();
		CalendarPage.this.invalidate();
	}

	public void setHotDays(HotDays pDays) {
		this.mHotDays = pDays;
	}

	public void setCalendar(Calendar pCalendar) {
		if (pCalendar != null) {
			addProgress();
			// The new month only appears on the next showDays; until then the loading view
			// replaces the grid.
			this.mCalendar = pCalendar;
		}
	}

	public Calendar getCalendar() {
		// When no calendar is set, a new current-time instance is returned each call and is not
		// stored.
		return mCalendar == null ? Calendar.getInstance() : mCalendar;
	}

	public void setCalDayClickListerner(OnDayClickListener pClickListener) {
		// A null listener is ignored, so an existing listener cannot be cleared this way.
		if (pClickListener != null)
			mClickListener = pClickListener;
	}

	/** Shows the loading view in place of the days. */
	private void addProgress() {
		View loadingView = inflate(mContext, R.layout.view_calendar, null);
		// Once the grid has been laid out, the loading view takes its height so the page keeps its
		// size while loading; before that the height is 0 and the layout's own size is used.
		int height = layoutDays.getHeight();
		if (height > 0)
			loadingView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, height));
		removeAllViews();
		this.setGravity(Gravity.CENTER_HORIZONTAL);
		this.addView(loadingView);
	}

	public ArrayList<View> getSpecialViews(int pViewKind) {
		// Any kind other than DAYS_KIND_MONTH returns the weekend list. The returned lists are the
		// live fields and are cleared and refilled on every showDays.
		return pViewKind == DAYS_KIND_MONTH ? mMonthList : pViewKind == DAYS_KIND_WEEKENDS ? mWeekendList : mWeekendList;
	}

	/** Kind of day views: weekend days of the month. */
	public static final int DAYS_KIND_WEEKENDS = 0;
	/** Kind of day views: all days of the month. */
	public static final int DAYS_KIND_MONTH = 1;

	/** Listener for clicks on a day. */
	public interface OnDayClickListener {
		void onDayClick(LunarCalendar calendar, View pView);
	}

}
