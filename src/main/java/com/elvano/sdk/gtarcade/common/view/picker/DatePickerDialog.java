/*
 * Shows a dialog with year, month and day NumberPickers above a Confirm/Cancel button row; the
 * dialog is built through its Builder. The year runs from 1900 to the currentYear passed to
 * create. The Builder takes the selected month and day as 0-based indexes, while the pickers and
 * the confirmed result use 1-12 and 1-31. applyLimits narrows the month and day ranges whenever
 * the year or month changes, so no date after the Builder's max date can be picked. It also fits
 * the day range to the month's length.
 */
package com.elvano.sdk.gtarcade.common.view.picker;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import com.elvano.sdk.gtarcade.common.util.LayoutUtils;
import com.elvano.sdk.gtarcade.common.util.Tools;
import com.elvano.sdk.gtarcade.common.view.SmallBtnLayout;

import java.util.Calendar;

/**
 * A year / month / day picker that allows no date after the max date.
 */
public class DatePickerDialog extends Dialog {

    public interface OnDateSelectedListener {
        /** dates = {year, month 1-12, day 1-31} */
        void onDateSelected(int[] dates);

        void onCancel();
    }

    private final NumberPicker mYear;
    private final NumberPicker mMonth;
    private final NumberPicker mDay;
    private final Builder mBuilder;

    private DatePickerDialog(Context context, Builder builder, int currentYear) {
        super(context);
        mBuilder = builder;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        LinearLayout pickers = new LinearLayout(context);
        mYear = picker(context, pickers, 1900, currentYear);
        mMonth = picker(context, pickers, 1, 12);
        mDay = picker(context, pickers, 1, 31);
        root.addView(pickers);
        SmallBtnLayout buttons = new SmallBtnLayout(context);
        buttons.setLeftText(Tools.getString(context, "confirm"));
        buttons.setRightText(Tools.getString(context, "cancel"));
        buttons.setRightBackgroundDrawable(context, 0xff9b9b9b);
        buttons.setLeftButtonListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Confirm reports {year, month, day} from the pickers and then closes; with no
                // listener it only closes.
                if (mBuilder.listener != null) {
                    mBuilder.listener.onDateSelected(getSelected());
                }
                dismiss();
            }
        });
        buttons.setRightButtonListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mBuilder.listener != null) {
                    mBuilder.listener.onCancel();
                }
                dismiss();
            }
        });
        int pad = LayoutUtils.dpToPx(context, 12);
        buttons.setPadding(pad, pad, pad, pad);
        root.addView(buttons);
        setContentView(root);

        // Only year and month changes re-run applyLimits, because only they affect the month and
        // day ranges.
        NumberPicker.OnValueChangeListener limit = new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                applyLimits();
            }
        };
        mYear.setOnValueChangedListener(limit);
        mMonth.setOnValueChangedListener(limit);
        // Values set in code do not fire the change listener, so applyLimits is called by hand
        // after the year and again after the month. The year is set first so the month is clamped
        // against that year's limit, and the month before the day so the day fits the right month
        // length.
        mYear.setValue(Math.min(builder.selectYear, currentYear));
        applyLimits();
        // Example: setSelectMonth(4) selects 5 (May); if the max date's month in that year is 3,
        // min gives 3.
        mMonth.setValue(Math.min(builder.selectMonth + 1, mMonth.getMaxValue()));
        applyLimits();
        mDay.setValue(Math.min(builder.selectDay + 1, mDay.getMaxValue()));
    }

    private static NumberPicker picker(Context context, LinearLayout parent, int min, int max) {
        NumberPicker picker = new NumberPicker(context);
        picker.setMinValue(min);
        picker.setMaxValue(max);
        picker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        parent.addView(picker, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        return picker;
    }

    /**
     * Example with max date 2010-06-15: year 2010 caps the months at 6, and with June selected the
     * days are min(30, 15) = 15. Year 2009 with February gives 12 months and 28 days. NumberPicker
     * lowers any current value above a new maximum.
     */
    private void applyLimits() {
        boolean maxYear = mYear.getValue() >= mBuilder.maxYear;
        mMonth.setMaxValue(maxYear ? mBuilder.maxMonth : 12);
        Calendar month = Calendar.getInstance();
        // clear drops the current time fields so only the set year and month count; Calendar
        // months are 0-based, hence the minus one.
        month.clear();
        month.set(mYear.getValue(), mMonth.getValue() - 1, 1);
        int days = month.getActualMaximum(Calendar.DAY_OF_MONTH);
        mDay.setMaxValue(maxYear && mMonth.getValue() >= mBuilder.maxMonth ? Math.min(days, mBuilder.maxDay) : days);
    }

    private int[] getSelected() {
        return new int[]{mYear.getValue(), mMonth.getValue(), mDay.getValue()};
    }

    public static class Builder {
        private final Context context;
        private OnDateSelectedListener listener;
        private int selectYear;
        private int selectMonth;
        private int selectDay;
        /**
         * These defaults put no limit on month or day for any year below Integer.MAX_VALUE.
         */
        private int maxYear = Integer.MAX_VALUE;
        private int maxMonth = 12;
        private int maxDay = 31;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setOnDateSelectedListener(OnDateSelectedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder setSelectYear(int year) {
            selectYear = year;
            return this;
        }

        /** index of the month, 0 = January */
        public Builder setSelectMonth(int monthIndex) {
            selectMonth = monthIndex;
            return this;
        }

        /** index of the day, 0 = the 1st */
        public Builder setSelectDay(int dayIndex) {
            selectDay = dayIndex;
            return this;
        }

        public Builder setMaxYear(int year) {
            maxYear = year;
            return this;
        }

        public Builder setMaxMonth(int month) {
            maxMonth = month;
            return this;
        }

        public Builder setMaxDay(int day) {
            maxDay = day;
            return this;
        }

        public Dialog create(int currentYear) {
            return new DatePickerDialog(context, this, currentYear);
        }
    }
}
