/*
 * A plain SeekBar whose secondary progress marks the target, where the library's view shows a
 * picture with a piece to slide into place.
 */
package com.luozm.captcha;

import android.content.Context;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.widget.SeekBar;

import java.util.Random;

/**
 * Stand-in for the slider captcha library, which is not served here. The user drags a slider to a
 * target chosen at random and shown on the track (the shaded part ends there). Released near it,
 * the listener hears onAccess with the time taken; elsewhere onFailed with the count of failures,
 * and onMaxFailed from the third on. reset picks a new target; reset(true) also clears the count.
 */
public class Captcha extends SeekBar implements SeekBar.OnSeekBarChangeListener {

    private static final int MAX_FAILED = 3;
    private static final int TOLERANCE = 3;

    private final Random random = new Random();
    private CaptchaListener listener;
    private int failedCount;
    private long startTime;

    public Captcha(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnSeekBarChangeListener(this);
        reset(true);
    }

    public void setCaptchaListener(CaptchaListener listener) {
        this.listener = listener;
    }

    public void reset(boolean clearFailed) {
        if (clearFailed) {
            failedCount = 0;
        }
        setProgress(0);
        // nextInt(71) puts the target between 20 and 90.
        setSecondaryProgress(20 + random.nextInt(71));
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        startTime = SystemClock.uptimeMillis();
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        if (Math.abs(getProgress() - getSecondaryProgress()) <= TOLERANCE) {
            listener.onAccess(SystemClock.uptimeMillis() - startTime);
        } else if (++failedCount >= MAX_FAILED) {
            listener.onMaxFailed();
        } else {
            listener.onFailed(failedCount);
        }
    }

    public interface CaptchaListener {
        String onAccess(long time);

        String onFailed(int failedCount);

        String onMaxFailed();
    }
}
