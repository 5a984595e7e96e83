/*
 * A date dialog whose title tracks the chosen year and month, and which can hide the year, month
 * or day column of its picker. Call setHiddenFields before show(); it stores three flags. show()
 * shows the dialog, finds the DatePicker in the window's view tree and reaches its private column
 * views by reflection. It then sets each flagged column to GONE.
 */
package com.pelrinex.citytoken.ui.widget;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.DatePicker;

import java.lang.reflect.Field;

public class HideFieldsDatePickerDialog extends DatePickerDialog {
	private boolean hideYear = false;
	private boolean hideMonth = false;
	private boolean hideDay = false;
	/**
	 * Names of private fields looked up in the DatePicker's class; each column has a picker and a
	 * spinner name, and whichever one the class declares first is the one hidden.
	 */
	final String dayPickerFieldName = "mDayPicker";
	final String daySpinnerFieldName = "mDaySpinner";
	
	final String monthPickerFieldName = "mMonthPicker";
	final String monthSpinnerFieldName = "mMonthSpinner";
	final String yearPickerFieldName = "mYearPicker";
	final String yearSpinnerFieldName = "mYearSpinner";
	private int selectedYear;
	private int selectedMonth;

	@SuppressLint("NewApi") 
	public HideFieldsDatePickerDialog(Context context, int theme,
			OnDateSetListener callBack, int year, int monthOfYear,
			int dayOfMonth,boolean isDateHidden) {
		super(context, theme, callBack, year, monthOfYear, dayOfMonth);
		// The title is the year, then 年, then the one-based month, then 月; for example,
		// monthOfYear 0 shows as 1.
		setTitle(year + "年" + (monthOfYear + 1) + "月");
	}
	

	@Override
	public void onDateChanged(DatePicker view, int year, int monthOfYear,
			int dayOfMonth) {
		super.onDateChanged(view, year, monthOfYear, dayOfMonth);
		// The title is rebuilt on every change, so it stays in step with the columns as the user
		// scrolls them.
		setTitle(year + "年" + (monthOfYear + 1) + "月");
		this.selectedYear=year;
		this.selectedMonth=monthOfYear;
	}
	
	// Recursively searches the view tree for the first DatePicker
	private DatePicker findDatePicker(ViewGroup group) {
		// Depth-first search that stops at the first DatePicker found; it returns null when the
		// group is null or the tree has none.
		DatePicker datePicker = null;
		if (group != null) {
			for (int i = 0, j = group.getChildCount(); i < j; i++) {
				View child = group.getChildAt(i);
				if (child instanceof DatePicker) {
					datePicker = (DatePicker) child;
					break;
				}else
					if(child instanceof ViewGroup){
						// The recursive result overwrites datePicker, and the null check below
						// stops the loop as soon as any subtree has produced one.
						datePicker=findDatePicker((ViewGroup) child);
					}

				if (null != datePicker) {
					break;
				}
			}
		}
		return datePicker;
	}

	private void applyHiddenFields() {
		Window window = getWindow();
		ViewGroup root = (ViewGroup) window.getDecorView();
		DatePicker datePicker = findDatePicker(root);
		if(hideYear){
			this.hideFieldView(datePicker, yearPickerFieldName,
					yearSpinnerFieldName);
		}
		if(hideMonth){
			this.hideFieldView(datePicker, monthPickerFieldName,
					monthSpinnerFieldName);
		}
		if(hideDay){
			this.hideFieldView(datePicker, dayPickerFieldName,
					daySpinnerFieldName);
		}
	}

	// Hides the picker's internal field view found by reflection
	private void hideFieldView(DatePicker picker, String pickerFieldName, String spinnerFieldName) {
		try {
			// getDeclaredFields sees only fields declared on the picker's exact runtime class, not
			// those it inherits.
			Field[] fields = picker.getClass().getDeclaredFields();
			for (Field field : fields) {
				String name = field.getName();
				// A column matches on either of its two names, and the loop stops after hiding the
				// first match.
				if (pickerFieldName.equals(name) || spinnerFieldName.equals(name)) {
					field.setAccessible(true);
					Object fieldView = field.get(picker);
					((View) fieldView).setVisibility(View.GONE);
					break;
				} 
			}
		} catch (Exception e) {
			// Every failure is caught and printed, including the exception thrown when
			// findDatePicker returned null, so the dialog still shows with all its columns.
			e.printStackTrace();
		}

	}
	@Override
	public void show(){
		// super.show comes first because it creates the dialog's content, which puts the
		// DatePicker into the window before the search runs.
		super.show();
		if(hideDay||hideMonth||hideYear)
		{applyHiddenFields();
		}
	}
	public void setHiddenFields(boolean yearHidden, boolean monthHidden, boolean dayHidden){
		// Flags are changed only while the dialog is hidden, and they take effect on the next
		// show. Columns already set to GONE are never made visible again.
		if(!isShowing()){
			hideYear = yearHidden;
			hideMonth = monthHidden;
			hideDay = dayHidden;
		}
	}
}
