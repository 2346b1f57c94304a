/*
 * Runs the EU date-of-birth screen: it shows a saved birthday if one exists, lets the player pick
 * a date in a picker dialog, and on Continue goes to data collection when the date is at least 16
 * years back, or to the cannot-service screen otherwise. Both the date icon and Continue first
 * pass through isSelectionAllowed, which limits how often the date may be changed using timestamps
 * and lockout flags kept in the gta_eu_data preferences. Only under-16 confirmations are appended
 * to that timestamp history, through recordSelectionIfAllowed and writeSelectTimes. The static
 * Constants.EU_DATE_BIRTH_EXIT flag starts at 0 and is set to 1 on each deliberate exit, so
 * onDestroy can treat any other close as abnormal.
 */
package com.elvano.sdk.gtarcade.module.login;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.elvano.sdk.gtarcade.SdkActivity;
import com.elvano.sdk.gtarcade.common.util.LayoutUtils;
import com.elvano.sdk.gtarcade.common.util.PreferenceTools;
import com.elvano.sdk.gtarcade.common.util.ToastUtils;
import com.elvano.sdk.gtarcade.common.view.picker.DatePickerDialog;
import com.elvano.sdk.gtarcade.common.view.picker.DateUtil;
import com.elvano.sdk.gtarcade.config.SdkConfig;
import com.elvano.sdk.gtarcade.constant.Constants;
import com.elvano.sdk.gtarcade.module.BaseModel;
import com.elvano.sdk.gtarcade.module.base.GtaLog;
import com.elvano.sdk.gtarcade.module.base.response.CountryResponse;
import com.elvano.sdk.gtarcade.module.login.view.EuDateBirthLayout;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * 欧盟出生日期页面
 */
public class EuDateBirthModel extends BaseModel {
    private EuDateBirthLayout mLayout;
    /**
     * Read from preferences in the constructor; when true, saveDate writes the interim keys and
     * onDestroy skips the login failure report.
     */
    private boolean isGameCalled = false;  // 是否由游戏调用
    /**
     * A value of -1 read from preferences for any of the three fields is treated as no saved date;
     * the picker overwrites all three.
     */
    private int checkedYear; // 玩家选出的年
    private int checkedMonth; // 玩家选出的月
    private int checkedDay; // 玩家选出的日
    private Dialog dateDialog;

    public EuDateBirthModel(SdkActivity activity, Intent data) {
        mSdkActivity = activity;
        // Reset so that a close counts as abnormal in onDestroy until a deliberate exit sets it to
        // 1.
        Constants.EU_DATE_BIRTH_EXIT = 0;
        mLayout = new EuDateBirthLayout(activity);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.width = LayoutUtils.dpToPx(mSdkActivity, 330);
        params.height = LayoutUtils.dpToPx(mSdkActivity, 310);
        params.gravity = Gravity.CENTER;
        mSdkActivity.setContentView(mLayout, params);

        // 获取是否游戏进入标识
        isGameCalled = PreferenceTools.getBoolean(mSdkActivity, "gta_eu_data", "is_game_called");
        mLayout.setDataHint("1900-01-01");

        // 获取本地已保存生日时间
        checkedYear = PreferenceTools.getInt(mSdkActivity, "gta_eu_data", "gta_eu_saved_year");
        checkedMonth = PreferenceTools.getInt(mSdkActivity, "gta_eu_data", "gta_eu_saved_month");
        checkedDay = PreferenceTools.getInt(mSdkActivity, "gta_eu_data", "gta_eu_saved_day");
        if (checkedYear != -1 && checkedMonth != -1 && checkedDay != -1) {
            // Zero-pads month and day, e.g. year 2001, month 3, day 9 is shown as "2001 - 03 -
            // 09".
            mLayout.setData(String.format("%d - %s - %s", checkedYear, checkedMonth > 9 ? checkedMonth : "0" + checkedMonth, checkedDay > 9 ? checkedDay : "0" + checkedDay));
        }
        // Continue is enabled only when a date is displayed.
        if (TextUtils.isEmpty(mLayout.getData())) {
            mLayout.setClickable(false, false);
        } else {
            mLayout.setClickable(true, false);
        }
        mLayout.setOnContinueListener(confirmListener);
        mLayout.setImageViewListener(imageListener);
    }

    // 判断是否满16岁
    private Boolean isAtLeast16() {
        // Builds an unpadded string such as "2001-3-9" for DateUtil to turn into epoch
        // milliseconds.
        long checkedTime = DateUtil.timeMillis(String.format("%s-%s-%s", checkedYear, checkedMonth, checkedDay));
        long timeSecond = 24 * 60 * 60 * 1000L;
        // The threshold is 16 * 365 days plus 4 days for the leap days in that span: 5844 days, or
        // 504,921,600,000 ms.
        long timeDay = 365 * 16L;
        GtaLog.debugLog("16年等于 = " + (timeDay * timeSecond + 4 * timeSecond));
        GtaLog.debugLog("玩家选择的时间 = " + checkedTime);
        GtaLog.debugLog("手机当前时间 = " + System.currentTimeMillis());
        CountryResponse.InitCountry euInitCountry = SdkConfig.getInstance().getEuCountry();
        Boolean b;
        // The server time arrives in seconds and is scaled to ms; it is used instead of the device
        // clock whenever the EU country config holds a positive value.
        if (euInitCountry != null && euInitCountry.getService_time() > 0) {
            long serviceTime = euInitCountry.getService_time() * 1000L;
            GtaLog.debugLog("服务端返回时间 = " + serviceTime);
            GtaLog.debugLog("服务端返回时间 = " + DateUtil.getToDate(serviceTime));
            b = serviceTime - checkedTime >= timeDay * timeSecond + 4 * timeSecond;
        } else {
            b = System.currentTimeMillis() - checkedTime >= timeDay * timeSecond + 4 * timeSecond;
        }
        return b;
    }

    // 数据采集 不满16岁跳转不服务界面
    private void startNotService() {
        LoginManager.getInstance().cannotService(mSdkActivity);
        // Set to 1 before finish() so onDestroy does not report a login failure;
        // startDataCollection does the same.
        Constants.EU_DATE_BIRTH_EXIT = 1;
        mSdkActivity.finish();
    }

    // 数据采集 满16岁直接进入数据采集界面
    private void startDataCollection() {
        LoginManager.getInstance().dataCollection(mSdkActivity, EuDateBirthModel.class.getName());
        Constants.EU_DATE_BIRTH_EXIT = 1;
        mSdkActivity.finish();
    }

    // 未受限时记录本次选择时间
    private Boolean recordSelectionIfAllowed() {
        // Five slots, one per tracked selection: isSelectionAllowed fills and sorts them, and
        // writeSelectTimes rolls them forward. When the limit blocks, nothing is written.
        long[] checkedTime = new long[5];
        Boolean b;
        if (!isSelectionAllowed(checkedTime)) {
            b = false;
        } else {
            writeSelectTimes(checkedTime);
            b = true;
        }
        return b;
    }

    // 判断是否受限
    private Boolean isSelectionAllowed(long[] checkedTime) {
        // Returns false and shows a countdown toast while a lockout is active. It also writes
        // lockout start times and flags, so calling it from the icon click alone can start a
        // lockout. It fills checkedTime as a side effect for writeSelectTimes.
        long dayTime = 24 * 60 * 60 * 1000L;
        long fiveMinute = 5 * 60 * 1000L;
        Set<String> setTime = new HashSet<>();
        Set<String> saveTime = PreferenceTools.getSaveStringSet(mSdkActivity, "gta_eu_data", "gta_eu_saved_select_time", setTime);
        long threeTime = PreferenceTools.getSaveLong(mSdkActivity, "gta_eu_data", "gta_eu_three_restrict_time");
        long fourTime = PreferenceTools.getSaveLong(mSdkActivity, "gta_eu_data", "gta_eu_four_restrict_time");
        long fiveTime = PreferenceTools.getSaveLong(mSdkActivity, "gta_eu_data", "gta_eu_five_restrict_time");
        if (saveTime != null && saveTime.size() > 0) {
            // Missing slots stay 0, so after sorting, index 0 holds the fifth-newest time only
            // once five distinct times are stored.
            String[] count = saveTime.toArray(new String[saveTime.size()]);
            for (int i = 0; i < saveTime.size(); i++) {
                checkedTime[i] = Long.valueOf(count[i]);
                GtaLog.debugLog("读取出来的第" + i + "次存储的时间 = " + checkedTime[i]);
            }
            // On return the array stays sorted. writeSelectTimes relies on this to drop the
            // oldest entry.
            Arrays.sort(checkedTime);
            // Release checks come before the blocks. Once the fifth-newest selection is over a day
            // old and a 24-hour lockout began over a day ago, its flag and start time are cleared
            // and the change is allowed. The next two checks do the same for the four- and
            // three-selection lockouts after five minutes.
            if (System.currentTimeMillis() - checkedTime[0] > dayTime && fiveTime > 0 && System.currentTimeMillis() - fiveTime > dayTime) {
                PreferenceTools.createSaveBoolean(mSdkActivity, "gta_eu_data", "gta_eu_is_five_restrict", false);
                PreferenceTools.createSaveLong(mSdkActivity, "gta_eu_data", "gta_eu_five_restrict_time", 0);
                return true;
            }
            if (System.currentTimeMillis() - checkedTime[1] > dayTime && fourTime > 0 && System.currentTimeMillis() - fourTime > fiveMinute) {
                PreferenceTools.createSaveBoolean(mSdkActivity, "gta_eu_data", "gta_eu_is_four_restrict", false);
                PreferenceTools.createSaveLong(mSdkActivity, "gta_eu_data", "gta_eu_four_restrict_time", 0);
                return true;
            }
            if (System.currentTimeMillis() - checkedTime[2] > dayTime && threeTime > 0 && System.currentTimeMillis() - threeTime > fiveMinute) {
                PreferenceTools.createSaveBoolean(mSdkActivity, "gta_eu_data", "gta_eu_is_three_restrict", false);
                PreferenceTools.createSaveLong(mSdkActivity, "gta_eu_data", "gta_eu_three_restrict_time", 0);
                return true;
            }

            // Index 0 within a day means five selections in 24 hours and locks for a day; index 1
            // means four and index 2 means three, each locking for five minutes. A lockout's start
            // is stamped only when its flag is not yet set, so repeated attempts keep counting
            // down from the first block.
            if (System.currentTimeMillis() - checkedTime[0] <= dayTime) {
                if (!PreferenceTools.getBoolean(mSdkActivity, "gta_eu_data", "gta_eu_is_five_restrict")) {
                    PreferenceTools.createSaveLong(mSdkActivity, "gta_eu_data", "gta_eu_five_restrict_time", System.currentTimeMillis());
                    fiveTime = System.currentTimeMillis();
                }
                if (System.currentTimeMillis() - fiveTime <= dayTime) {
                    PreferenceTools.createSaveBoolean(mSdkActivity, "gta_eu_data", "gta_eu_is_five_restrict", true);
                    // Remaining wait shown to the player, e.g. a day lockout that began 2 hours
                    // ago shows 22 hours.
                    long showTime = dayTime - (System.currentTimeMillis() - fiveTime);
                    ToastUtils.show(mSdkActivity, String.format("You have reached a limit for changing the date of birth. Please try again after %s.", DateUtil.getHoursMinutesSeconds(showTime)));
                    return false;
                }
            } else if (System.currentTimeMillis() - checkedTime[1] <= dayTime) {
                if (!PreferenceTools.getBoolean(mSdkActivity, "gta_eu_data", "gta_eu_is_four_restrict")) {
                    PreferenceTools.createSaveLong(mSdkActivity, "gta_eu_data", "gta_eu_four_restrict_time", System.currentTimeMillis());
                    fourTime = System.currentTimeMillis();
                }
                if (System.currentTimeMillis() - fourTime <= fiveMinute) {
                    PreferenceTools.createSaveBoolean(mSdkActivity, "gta_eu_data", "gta_eu_is_four_restrict", true);
                    long showTime = fiveMinute - (System.currentTimeMillis() - fourTime);
                    ToastUtils.show(mSdkActivity, String.format("You have changed your the date of birth over 3 times. Please try again in %s.", DateUtil.getMinutesSeconds(showTime)));
                    return false;
                }
            } else if (System.currentTimeMillis() - checkedTime[2] <= dayTime) {
                if (!PreferenceTools.getBoolean(mSdkActivity, "gta_eu_data", "gta_eu_is_three_restrict")) {
                    PreferenceTools.createSaveLong(mSdkActivity, "gta_eu_data", "gta_eu_three_restrict_time", System.currentTimeMillis());
                    threeTime = System.currentTimeMillis();
                }
                if (System.currentTimeMillis() - threeTime <= fiveMinute) {
                    PreferenceTools.createSaveBoolean(mSdkActivity, "gta_eu_data", "gta_eu_is_three_restrict", true);
                    long showTime = fiveMinute - (System.currentTimeMillis() - threeTime);
                    ToastUtils.show(mSdkActivity, String.format("You have changed your the date of birth over 3 times. Please try again in %s.", DateUtil.getMinutesSeconds(showTime)));
                    return false;
                }
            }
        }
        // Reached with no stored history, or when the matching lockout window has already run out.
        return true;
    }

    // 写入本地时间
    private void writeSelectTimes(long[] checkedTime) {
        // Shifts left, dropping index 0, which is the oldest after the sort in isSelectionAllowed.
        // The current time goes into the last slot, so only the five newest selections are kept.
        System.arraycopy(checkedTime, 1, checkedTime, 0, checkedTime.length - 1);
        checkedTime[checkedTime.length - 1] = System.currentTimeMillis();
        GtaLog.debugLog("checkedTime长度 = " + checkedTime.length);
        // Stored as strings in a set, so equal values, such as several leading zeros, collapse
        // into one entry.
        Set<String> setTime = new HashSet<>();
        for (long aCheckedTime : checkedTime) {
            setTime.add(String.valueOf(aCheckedTime));
            GtaLog.debugLog("存储的setTime时间 = " + aCheckedTime);
        }
        PreferenceTools.createSaveStringSet(mSdkActivity, "gta_eu_data", "gta_eu_saved_select_time", setTime);
    }

    // 保存生日日期
    private void saveDate() {
        // Game-called sessions write the *_interim keys and leave untouched the keys the
        // constructor reads.
        if (!isGameCalled) {
            PreferenceTools.createSaveInt(mSdkActivity, "gta_eu_data", "gta_eu_saved_year", checkedYear);
            PreferenceTools.createSaveInt(mSdkActivity, "gta_eu_data", "gta_eu_saved_month", checkedMonth);
            PreferenceTools.createSaveInt(mSdkActivity, "gta_eu_data", "gta_eu_saved_day", checkedDay);
        } else {
            PreferenceTools.createSaveInt(mSdkActivity, "gta_eu_data", "gta_eu_saved_year_interim", checkedYear);
            PreferenceTools.createSaveInt(mSdkActivity, "gta_eu_data", "gta_eu_saved_month_interim", checkedMonth);
            PreferenceTools.createSaveInt(mSdkActivity, "gta_eu_data", "gta_eu_saved_day_interim", checkedDay);
        }
    }

    // 弹出日期弹框
    private void showDateDialog() {
        DatePickerDialog.Builder builder = new DatePickerDialog.Builder(mSdkActivity);
        builder.setOnDateSelectedListener(new DatePickerDialog.OnDateSelectedListener() {
            public void onDateSelected(int[] dates) {
                // The picker returns year, month and day in that order; they are shown in the same
                // zero-padded format as in the constructor.
                checkedYear = dates[0];
                checkedMonth = dates[1];
                checkedDay = dates[2];
                mLayout.setData(String.format("%d - %s - %s", dates[0], dates[1] > 9 ? dates[1] : "0" + dates[1], dates[2] > 9 ? dates[2] : "0" + dates[2]));
                if (TextUtils.isEmpty(mLayout.getData())) {
                    mLayout.setClickable(false, false);
                } else {
                    mLayout.setClickable(true, false);
                }
                // The arrow shown by imageListener is hidden again on pick, cancel or dismissal.
                mLayout.showHideArrow(false);
            }

            @Override
            public void onCancel() {
                mLayout.showHideArrow(false);
            }
        }).setSelectYear(DateUtil.getYear())
                .setSelectMonth(DateUtil.getDateForString(DateUtil.getToday()).get(1) - 1)
                .setSelectDay(DateUtil.getDateForString(DateUtil.getToday()).get(2) - 1);
        // Caps the picker at today's year, month and day; the starting selection is today too,
        // with month and day passed minus one.
        builder.setMaxYear(DateUtil.getYear());
        builder.setMaxMonth(DateUtil.getDateForString(DateUtil.getToday()).get(1));
        builder.setMaxDay(DateUtil.getDateForString(DateUtil.getToday()).get(2));

        dateDialog = builder.create(DateUtil.getYear());
        dateDialog.show();

        // Registered after show(); any dismissal hides the arrow.
        dateDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                mLayout.showHideArrow(false);
            }
        });
    }

    @Override
    protected String getBackModel() {
        // Marks a deliberate exit before going back to the region selection model.
        Constants.EU_DATE_BIRTH_EXIT = 1;
        return EuSelectRegionModel.class.getName();
    }

    @Override
    public void onDestroy() {
        // Only a close with EU_DATE_BIRTH_EXIT and Constants.EXIT_TYPE both 0 counts as abnormal,
        // and it is reported only for a non-game session.
        if (Constants.EU_DATE_BIRTH_EXIT == 0) {
            if (Constants.EXIT_TYPE == 0) {
                GtaLog.debugLog("异常关闭了自动登录界面");
                if (!isGameCalled) {
                    LoginManager.getInstance().loginFailed();
                }
            }
        }
        super.onDestroy();
    }

    private View.OnClickListener imageListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Checks the limit without recording a selection; a blocked check shows its toast and
            // opens no dialog.
            if (isSelectionAllowed(new long[5])) {
                showDateDialog();
                // The arrow state follows whether the dialog is open.
                mLayout.showHideArrow(dateDialog.isShowing());
            }
        }
    };

    private View.OnClickListener confirmListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            GtaLog.debugLog("玩家选择的时间Year = " + checkedYear + ", Month = " + checkedMonth + ", Day = " + checkedDay);
            GtaLog.debugLog("手机当前时间 = " + DateUtil.getToday());
            // Only an under-16 result is recorded toward the change limit, through
            // recordSelectionIfAllowed. An age of 16 or over saves the date and goes straight to
            // data collection.
            if (isSelectionAllowed(new long[5])) {
                if (isAtLeast16()) {
                    saveDate();
                    startDataCollection();
                } else {
                    // recordSelectionIfAllowed runs the limit check again on the same stored
                    // history before it writes this selection.
                    if (recordSelectionIfAllowed()) {
                        saveDate();
                        startNotService();
                    } else {
                        GtaLog.debugLog("时间判断错误了");
                    }
                }
            }
        }
    };
}
