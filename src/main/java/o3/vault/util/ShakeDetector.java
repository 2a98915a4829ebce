/*
 * Each accelerometer event becomes a g-force magnitude and is compared with a threshold read from
 * settings on every event. A reading above the threshold counts as a shake unless it falls within
 * 500 ms of the last counted one. More than 3 s after the last counted shake, the count restarts
 * at 1, and the listener gets the running count.
 */
package o3.vault.util;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import o3.vault.R;

/**
 * Reports a shake when the acceleration passes a g-force threshold taken from the sensitivity
 * setting (1..10, higher is more sensitive). Shakes close together raise the count; a pause resets
 * it.
 */
public class ShakeDetector implements SensorEventListener {
    private static final int SHAKE_SLOP_TIME_MS = 500;
    private static final int SHAKE_COUNT_RESET_TIME_MS = 3000;

    private OnShakeListener mListener;
    private SettingUtil preferences;
    private String sensitivityKey;
    private long mShakeTimestamp;
    private int mShakeCount;

    public interface OnShakeListener {
        void onShake(int count);
    }

    public ShakeDetector(Context context) {
        preferences = new SettingUtil(context);
        sensitivityKey = context.getString(R.string.share_pref_sensitivity);
    }

    public void setOnShakeListener(OnShakeListener listener) {
        this.mListener = listener;
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // With no listener set, events are dropped and the timestamp and count stay unchanged.
        if (mListener == null) {
            return;
        }
        float gX = event.values[0] / SensorManager.GRAVITY_EARTH;
        float gY = event.values[1] / SensorManager.GRAVITY_EARTH;
        float gZ = event.values[2] / SensorManager.GRAVITY_EARTH;
        float gForce = (float) Math.sqrt(gX * gX + gY * gY + gZ * gZ);

        // sensitivity 1 needs 3.5 g, 10 needs 1.25 g
        int sensitivity = Math.max(1, Math.min(10, preferences.getInt(sensitivityKey)));
        if (gForce > 3.75f - 0.25f * sensitivity) {
            // Event timestamps are in nanoseconds, and dividing by 1,000,000 gives the
            // milliseconds the window constants use.
            long now = event.timestamp / 1000000L;
            // For example, after a shake counted at 1000 ms, a reading at 1300 ms is ignored, one
            // at 1600 ms counts next, and one at 4100 ms resets the count first.
            if (mShakeTimestamp + SHAKE_SLOP_TIME_MS > now) {
                return;
            }
            if (mShakeTimestamp + SHAKE_COUNT_RESET_TIME_MS < now) {
                mShakeCount = 0;
            }
            mShakeTimestamp = now;
            mShakeCount++;
            mListener.onShake(mShakeCount);
        }
    }
}
