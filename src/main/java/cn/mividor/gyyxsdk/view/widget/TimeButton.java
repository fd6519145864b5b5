/*
 * One Runnable re-posts itself on the button every second until the count reaches zero.
 */
package cn.mividor.gyyxsdk.view.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * Send-code button: startTimer counts 60 seconds down on it, and it stays disabled until the end.
 */
public class TimeButton extends Button {
    private int mSeconds;
    private final Runnable mTick = new Runnable() {
        @Override
        public void run() {
            if (mSeconds <= 0) {
                setText("重新获取");
                setEnabled(true);
                return;
            }
            setText(mSeconds + "s");
            mSeconds--;
            postDelayed(this, 1000);
        }
    };

    public TimeButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void startTimer() {
        // Clearing pending ticks first keeps a restart from running two chains that would count
        // down twice per second.
        removeCallbacks(mTick);
        mSeconds = 60;
        setEnabled(false);
        // The first tick runs at once and shows "60s"; the last number shown is "1s" before the
        // reset text.
        mTick.run();
    }
}
