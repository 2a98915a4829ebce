/*
 * Each feedback call reads its setting when it runs, so a settings change takes effect on the next
 * call. The tone generator is made on first use and kept for later tones. isLock reports whether
 * the keyguard is showing.
 */
package o3.vault.util;

import android.app.KeyguardManager;
import android.content.Context;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Vibrator;

import o3.vault.R;

/**
 * Sound and vibration feedback, each played only when its setting is on.
 */
public class SettingPreferences {
    private Context context;
    private SettingUtil preferences;
    private ToneGenerator toneGenerator;

    public SettingPreferences(Context context) {
        this.context = context;
        this.preferences = new SettingUtil(context);
    }

    public void sendSound() {
        playTone(ToneGenerator.TONE_PROP_ACK);
    }

    public void wrongSound() {
        playTone(ToneGenerator.TONE_PROP_NACK);
    }

    private void playTone(int tone) {
        // An unset sound setting reads as false, so no tone plays until the setting is switched
        // on.
        if (preferences.getBoolean(context.getString(R.string.share_pref_sound))) {
            if (toneGenerator == null) {
                toneGenerator = new ToneGenerator(AudioManager.STREAM_NOTIFICATION, ToneGenerator.MAX_VOLUME);
            }
            // Each tone lasts 200 ms and plays on the notification stream at full volume.
            toneGenerator.startTone(tone, 200);
        }
    }

    public void vibrate() {
        if (preferences.getBoolean(context.getString(R.string.share_pref_vibrate))) {
            Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
            // Vibrates for 200 ms, and an unset vibrate setting reads as false and skips it.
            vibrator.vibrate(200);
        }
    }

    public boolean isLock() {
        KeyguardManager keyguardManager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        return keyguardManager.isKeyguardLocked();
    }
}
