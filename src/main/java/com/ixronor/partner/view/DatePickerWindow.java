/*
 * Shows a full-screen translucent popup with year, month and day wheels and passes the chosen
 * strings to an OnDateSelectListener when the confirm button is tapped. Years run from the current
 * year down to 1951. In the current year months stop at the current month, and in the current
 * month days stop at today. Choosing a year rebuilds the month and day lists and resets both
 * wheels to their first entry, while choosing a month rebuilds only the day list. The bounds sit
 * in the shared fields maxMonth and maxDay, which getYearPosition, getMonthPosition and
 * updateDayCount set as side effects, so one of them must run before each fill call.
 */
package com.ixronor.partner.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ixronor.partner.R;
import com.ixronor.partner.view.wheelview1.OnWheelChangedListener;
import com.ixronor.partner.view.wheelview1.OnWheelScrollListener;
import com.ixronor.partner.view.wheelview1.WheelView;
import com.ixronor.partner.view.wheelview1.adapters.AbstractWheelTextAdapter;

import java.util.ArrayList;
import java.util.Calendar;

public class DatePickerWindow extends PopupWindow implements android.view.View.OnClickListener{
	
	private static final int WHEEL_VISIABLE_ITEM = 5;
	 
    private WheelView yearWheel;
    private WheelView monthWheel;
	private WheelView dayWheel;
	
	private TextView sureButton;
	private TextView cancelButton;
	
	/**
	 * Backing lists for the wheels; each adapter keeps a reference to its list, so fillMonths and
	 * fillDays clear and refill these same objects in place.
	 */
	private ArrayList<String> years = new ArrayList<String>();
	private ArrayList<String> months = new ArrayList<String>();
	private ArrayList<String> days = new ArrayList<String>();
	
	private DateWheelAdapter yearAdapter;
	private DateWheelAdapter monthAdapter;
	private DateWheelAdapter dayAdapter;
	
	private String selectedYear;
	private String selectedMonth;
	private String selectedDay;
	
	/**
	 * Start from the calendar but are overwritten in the constructor through setToToday;
	 * currentYear then follows the year wheel and is the year used for day counts when the month
	 * changes.
	 */
	private String currentYear = getCurrentYear();
	private String currentMonth = getCurrentMonth();
	private String currentDay = getCurrentDay();
	
	private Context context;
	/**
	 * Largest month and day the wheels may offer, kept as strings and recomputed as side effects
	 * of the position and day-count methods.
	 */
	private String maxMonth;
	private String maxDay;
	private int selectedTextSize = 24;
	private int normalTextSize = 14;
	
	private boolean dateSet = false;
	
	private OnDateSelectListener dateListener;

	@SuppressLint("InflateParams")
	public DatePickerWindow(Context context) {
		super(context);
		this.context = context;
		
		View view = View.inflate(context, R.layout.popwindow_datepick, null);
		yearWheel = (WheelView) view.findViewById(R.id.wv_birth_year);
		monthWheel = (WheelView) view.findViewById(R.id.wv_birth_month);
		dayWheel = (WheelView) view.findViewById(R.id.wv_birth_day);
		sureButton = (TextView) view.findViewById(R.id.btn_myinfo_sure);
		cancelButton = (TextView) view.findViewById(R.id.btn_myinfo_cancel);
		setContentView(view);

		// 设置弹窗大小
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
		// 获取焦点
		setFocusable(true);
		// 设置背景半透明
		ColorDrawable dw = new ColorDrawable(0xb0000000);
		setBackgroundDrawable(dw);
		
		sureButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);
		
		// dateSet is still false here, so this always runs; it leaves the year at the current year
		// and month and day at 1, so the wheels open on January 1 of this year.
		if(!dateSet) {
			setToToday();
		}
		
		fillYears();
		// getYearPosition also sets maxMonth, which fillMonths reads below: the current month for
		// the current year, 12 otherwise.
		yearAdapter = new DateWheelAdapter(context, years, getYearPosition(currentYear), selectedTextSize, normalTextSize);
		yearWheel.setVisibleItems(WHEEL_VISIABLE_ITEM);
		yearWheel.setViewAdapter(yearAdapter);
		yearWheel.setCurrentItem(getYearPosition(currentYear));
		
		fillMonths(Integer.parseInt(maxMonth));
		// getMonthPosition also calls updateDayCount for currentYear and this month, replacing the
		// maxDay that setDate derived from today's month; fillDays below depends on this order.
		monthAdapter = new DateWheelAdapter(context, months, getMonthPosition(currentMonth), selectedTextSize, normalTextSize);
		monthWheel.setVisibleItems(WHEEL_VISIABLE_ITEM);
		monthWheel.setViewAdapter(monthAdapter);
		monthWheel.setCurrentItem(getMonthPosition(currentMonth));
		
		fillDays(Integer.parseInt(maxDay));
		dayAdapter = new DateWheelAdapter(context, days, Integer.parseInt(currentDay)-1, selectedTextSize, normalTextSize);
		dayWheel.setVisibleItems(WHEEL_VISIABLE_ITEM);
		dayWheel.setViewAdapter(dayAdapter);
		dayWheel.setCurrentItem(Integer.parseInt(currentDay)-1);
		
		yearWheel.addChangingListener(new OnWheelChangedListener() {
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				String currentText = (String) yearAdapter.getItemText(wheel.getCurrentItem());
				selectedYear = currentText;
				highlightSelected(currentText, yearAdapter);
				currentYear = currentText;
				Log.d("currentYear==", currentYear);
				// 同时更新可选的最大月份
				getYearPosition(currentYear);
				fillMonths(Integer.parseInt(maxMonth));
				// A new adapter is built because the month list may have changed size; selection
				// returns to index 0, which is month 1.
				monthAdapter = new DateWheelAdapter(DatePickerWindow.this.context, months, 0, selectedTextSize, normalTextSize);
				monthWheel.setVisibleItems(WHEEL_VISIABLE_ITEM);
				monthWheel.setViewAdapter(monthAdapter);
				monthWheel.setCurrentItem(0);
				// Day count for January of the new year, matching the month wheel reset to its
				// first entry; if the current month is January of the current year, this is
				// today's day.
				updateDayCount(currentYear, "1");
				fillDays(Integer.parseInt(maxDay));
				dayAdapter = new DateWheelAdapter(DatePickerWindow.this.context, days, 0, selectedTextSize, normalTextSize);
				dayWheel.setViewAdapter(dayAdapter);
				dayWheel.setCurrentItem(0);
			}
		});
	
		yearWheel.addScrollingListener(new OnWheelScrollListener() {
			public void onScrollingStarted(WheelView wheel) {
				
			}

			public void onScrollingFinished(WheelView wheel) {
				String currentText = (String) yearAdapter.getItemText(wheel.getCurrentItem());
				highlightSelected(currentText, yearAdapter);
			}
		});
		
		monthWheel.addChangingListener(new OnWheelChangedListener() {
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				String currentText = (String) monthAdapter.getItemText(wheel.getCurrentItem());
				selectedMonth = currentText;
				highlightSelected(currentText, monthAdapter);
				// 同时更新该月的天数
				getMonthPosition(currentText);
				fillDays(Integer.parseInt(maxDay));
				dayAdapter = new DateWheelAdapter(DatePickerWindow.this.context, days, 0, selectedTextSize, normalTextSize);
				dayWheel.setVisibleItems(WHEEL_VISIABLE_ITEM);
				dayWheel.setViewAdapter(dayAdapter);
				dayWheel.setCurrentItem(0);
				updateDayCount(currentYear, maxMonth);
			}
		});
	
		monthWheel.addScrollingListener(new OnWheelScrollListener() {
			public void onScrollingStarted(WheelView wheel) {
				
			}

			public void onScrollingFinished(WheelView wheel) {
				String currentText = (String) monthAdapter.getItemText(wheel.getCurrentItem());
				highlightSelected(currentText, monthAdapter);
			}
		});
		
		dayWheel.addChangingListener(new OnWheelChangedListener() {
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				String currentText = (String) dayAdapter.getItemText(wheel.getCurrentItem());
				highlightSelected(currentText, dayAdapter);
				selectedDay = currentText;
			}
		});
	
		dayWheel.addScrollingListener(new OnWheelScrollListener() {
			public void onScrollingStarted(WheelView wheel) {
				
			}

			public void onScrollingFinished(WheelView wheel) {
				String currentText = (String) dayAdapter.getItemText(wheel.getCurrentItem());
				highlightSelected(currentText, dayAdapter);
			}
		});
		
	}
	
	/**
	 * Appends without clearing, so it must run only once per window. The list starts at the
	 * current year and ends at 1951, because 1950 fails i > 1950.
	 */
	public void fillYears() {
		int currentYearValue = Integer.parseInt(getCurrentYear());
		for(int i = currentYearValue; i > 1950; i--) {
			years.add(""+i);
		}
	}
	
	/**
	 * Clears first, so the shared list holds exactly 1 to maxMonthValue; zero or a negative value
	 * leaves it empty.
	 */
	public void fillMonths(int maxMonthValue) {
		months.clear();
		for(int i = 1; i <= maxMonthValue; i++) {
			months.add(""+i);
		}
	}
	
	public void fillDays(int maxDayValue) {
		days.clear();
		for(int i = 1; i <= maxDayValue; i++) {
			days.add(""+i);
		}
	}
	
	/**
	 * Wheel adapter over one of the string lists; it holds the same list object, so its count and
	 * labels follow any later refill of that list.
	 */
	private class DateWheelAdapter extends AbstractWheelTextAdapter {
        ArrayList<String> items;
        
        protected DateWheelAdapter(Context context, ArrayList<String> items, int current,
        		int selectedTextSize, int normalTextSize) {
            super(context, R.layout.item_birth_year, 0, current,selectedTextSize, normalTextSize);
            this.items = items;
            setItemTextResource(R.id.tempValue);
        }
        
        @Override
        public View getItem(int index, View cachedView, ViewGroup parent) {
        	return super.getItem(index, cachedView, parent);
        }

        @Override
        public int getItemsCount() {
            return items.size();
        }

        @Override
        protected CharSequence getItemText(int index) {
            return "" + items.get(index);
        }
    }
	
	public static interface OnDateSelectListener {
		public void onDateSelected(String year, String month, String day);
	}
	
	public void setOnDateSelectListener(OnDateSelectListener listener) {
		this.dateListener = listener;
	}

	/**
	 * The confirm button reports the selection first if a listener is set; every click then
	 * dismisses the popup.
	 */
	@Override
	public void onClick(View v) {
		if(v == sureButton) {
			if(dateListener != null) {
				dateListener.onDateSelected(selectedYear, selectedMonth, selectedDay);
				Log.d("cy", selectedYear+selectedMonth+selectedDay);
			}
		}
		if(v != sureButton) {
			dismiss();
		}
		dismiss();
	}
	
	/**
	 * Enlarges each built label whose text equals the selection and shrinks the rest; matching is
	 * by text, not by index.
	 */
	public void highlightSelected(String selected, DateWheelAdapter adapter) {
		ArrayList<View> arrayList = adapter.getTextViews();
		final int length = arrayList.size();
		for (int i = 0; i < length; i++) {
			TextView textvew = (TextView) arrayList.get(i);
			String currentText = textvew.getText().toString();
			if (selected.equals(currentText)) {
				textvew.setTextSize(selectedTextSize);
			} else {
				textvew.setTextSize(normalTextSize);
			}
		}
	}
	
	public String getCurrentYear() { 
		String mYear = "" + Calendar.getInstance().get(Calendar.YEAR);
		return mYear;
	}
	
	public String getCurrentMonth() { 
		// Calendar.MONTH is zero-based, hence the + 1 to get 1 to 12.
		String mMonth = "" + (Calendar.getInstance().get(Calendar.MONTH)+1);
		return mMonth;
	}
	
	public String getCurrentDay() { 
		String mDay = "" + Calendar.getInstance().get(Calendar.DATE);
		return mDay;
	}
	
	/**
	 * Calls setDate with today's date, then sets month and day back to 1; maxMonth and maxDay keep
	 * the values setDate derived from today.
	 */
	public void setToToday() { 
		setDate(getCurrentYear(), getCurrentMonth(), getCurrentDay());
		currentDay = "1";
		currentMonth = "1";
		selectedDay = "1";
		selectedMonth = "1";
	}
	
	/**
	 * Stores the date as both current and selected, derives maxMonth and maxDay for it, and moves
	 * the wheels only once they exist. The wheel lists are not rebuilt here.
	 */
	public void setDate(String year, String month, String day) {
		selectedYear = "" + year;
		selectedMonth = "" + month;
		selectedDay = "" + day;
		dateSet = true;
		currentYear = year;
		currentMonth = month;
		currentDay = day;
		if (getCurrentYear().equals(year)) {
			maxMonth = getCurrentMonth();
		} else {
			maxMonth = "12";
		}
		updateDayCount(year, month);
		if (yearWheel != null) {
			yearWheel.setCurrentItem(getYearPosition(year));
			monthWheel.setCurrentItem(getMonthPosition(month));
			dayWheel.setCurrentItem(Integer.parseInt(day) - 1);
		}
	}
	
	/**
	 * Counts down from the current year, matching the order fillYears uses: with current year Y,
	 * year Y - 3 gives 3. A year not in the list runs the loop down to 1950 and returns the list
	 * size. Also sets maxMonth as a side effect.
	 */
	public int getYearPosition(String year) {
		if (!year.equals(getCurrentYear())) {
			maxMonth = "12";
		} else {
			maxMonth = getCurrentMonth();
		}
		int position = 0;
		int currentYearValue = Integer.parseInt(getCurrentYear());
		while (currentYearValue > 1950) {
			if (currentYearValue == Integer.parseInt(year)) {
				break;
			}
			currentYearValue--;
			position++;
		}
		return position;
	}
	
	/**
	 * Returns month - 1, capped at maxMonth - 1 because the loop stops at maxMonth. With maxMonth
	 * 12, month "12" gives 11; with maxMonth 5, month "9" gives 4. It first calls updateDayCount,
	 * leaving maxDay set for this month of currentYear.
	 */
	public int getMonthPosition(String month) {
		int position = 0;
		updateDayCount(currentYear, month);
		int currentMonthValue = 1;
		while (currentMonthValue < Integer.parseInt(maxMonth)) {
			if (Integer.parseInt(month) == currentMonthValue) {
				break;
			}
			currentMonthValue++;
			position++;
		}
		return position;
	}
	
	/**
	 * Sets maxDay to the month's length using the Gregorian leap rule (divisible by 4 but not by
	 * 100, or divisible by 400), so a century year not divisible by 400 gives February 28 days.
	 */
	public void updateDayCount(String year, String month) { 
		int leapYear = 0;
		if ((Integer.parseInt(year) % 4 == 0)
				&& (Integer.parseInt(year) % 100 != 0)
				|| (Integer.parseInt(year) % 400 == 0)) {
			leapYear = 1;
		}
		int monthCount = 1;
		while (monthCount <= 12) {
			switch (Integer.parseInt(month)) {
			case 1:
			case 3:
			case 5:
			case 7:
			case 8:
			case 10:
			case 12:
				maxDay = "31";
				break;
			case 2:
				if (leapYear == 1) {
					maxDay = "29";
				} else {
					maxDay = "28";
				}
		
				break;
			case 4:
			case 6:
			case 9:
			case 11:
				maxDay = "30";
				break;
			
			}
			monthCount++;
		}
		// In the current month of the current year the limit becomes today's day, so future days
		// are not offered.
		if ((year.equals(getCurrentYear())) && (month.equals(getCurrentMonth()))) {
			maxDay = getCurrentDay();
		}
	}

}
