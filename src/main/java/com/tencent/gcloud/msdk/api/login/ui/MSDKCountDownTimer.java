/*
 * Provides a process-wide resend countdown built on Android's CountDownTimer, with one lazily
 * created instance and its running timer, state, listener and duration kept in static fields.
 * startTimer replaces any running countdown and ticks about once a second for mCountDownTime
 * seconds. Each tick updates the state and remaining seconds and forwards the tick and the finish
 * to the single registered listener. cancelTimer stops the countdown and sets STOP, which
 * getTimerRemain reports as 0.
 */
package com.tencent.gcloud.msdk.api.login.ui;

import android.os.CountDownTimer;

import com.tencent.gcloud.msdk.tools.MSDKLog;

public class MSDKCountDownTimer {

    public interface MSDKCountDownTimerListener {
        /**
         * 每过interval，会相应一下
         *
         * @param millisUntilFinished 剩余毫秒数
         */
        void onTimerTick(long millisUntilFinished);


        /**
         * 倒计时全部结束，相应
         */
        void onTimerFinish();
    }

    /**
     * mTimerState holds one of these two values, STOP or RUNNING.
     */
    public static int STOP = 0;
    public static int RUNNING = 1;

    private static int mTimerState;
    private int mTimerRemain;

    /**
     * A single static listener, so each setMSDKCountDownTimerListener call replaces the previous
     * one for every user of the singleton.
     */
    private static MSDKCountDownTimerListener timerListener;

    private static volatile MSDKCountDownTimer INSTANCE = null;
    private static CountDownTimer innerTimer = null;

    // 倒数计时的时间；秒
    private static int mCountDownTime = 60;

    private MSDKCountDownTimer() {}

    public void setMSDKCountDownTimerListener(MSDKCountDownTimerListener timerListener) {
        MSDKCountDownTimer.timerListener = timerListener;
    }

    /**
     * Value in seconds, read only when startTimer builds the next timer, so a change does not
     * affect a countdown already running.
     */
    public static void setCountDownTime(int countDownTime){
        mCountDownTime = countDownTime;
    }

    /**
     * Double-checked locking on a volatile field, so concurrent first calls receive the same
     * instance.
     */
    public static MSDKCountDownTimer getInstance() {
        if (INSTANCE == null) {
            synchronized (MSDKCountDownTimer.class) {
                if (INSTANCE == null) {
                    INSTANCE = new MSDKCountDownTimer();
                }
            }
        }

        return INSTANCE;
    }

    /**
     * 开始倒计时
     */
    public void startTimer() {

        cancelTimer();

        // The duration is converted to milliseconds with a 1-second interval, so 60 seconds
        // becomes 60000 ms.
        innerTimer = new CountDownTimer(mCountDownTime * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                MSDKLog.d("############ onTick, " + millisUntilFinished);
                // The state becomes RUNNING on the first tick, not at the moment start is called.
                mTimerState = RUNNING;
                // Whole seconds are kept, so 45500 ms is stored as 45.
                mTimerRemain = (int) (millisUntilFinished / 1000);

                if (timerListener != null) {
                    // 会向外界抛出一个“正在倒计时”的事件
                    timerListener.onTimerTick(millisUntilFinished);
                }
            }

            @Override
            public void onFinish() {
                MSDKLog.d("############ onFinish, ");
                mTimerState = STOP;

                if (timerListener != null) {
                    // 会向外界抛出一个“倒计时结束”的事件
                    timerListener.onTimerFinish();
                }

                // Cleared so a later cancelTimer() does not touch a finished timer, unless the
                // listener has already started a new one.
                if (innerTimer == this) {
                    innerTimer = null;
                }
            }
        }.start();
    }

    /**
     * 取消倒计时
     */
    public void cancelTimer() {
        if (innerTimer != null){
            innerTimer.cancel();
        }
        // The state is reset even when no timer was running.
        mTimerState = STOP;
        innerTimer = null;
    }

    public int getTimerState() {
        return mTimerState;
    }

    public int getTimerRemain() {
        // Returns 0 once stopped; otherwise it returns the whole seconds recorded at the last
        // tick.
        if (mTimerState == STOP) {
            return 0;
        } else {
            return mTimerRemain;
        }
    }
}
