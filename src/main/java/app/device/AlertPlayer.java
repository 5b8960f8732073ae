/*
 * Plays and stops an alert made of a looping vibration and an optional media player, both kept in
 * shared static volatile fields. startVibration stores the vibrator it finds so that stopAlert can
 * later cancel it. stopAlert also releases any media player and removes a pending StopAlertTask
 * from the main-thread handler.
 */
package app.device;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.os.VibratorManager;

public abstract class AlertPlayer {
  public static volatile Vibrator vibrator;
    public static final Handler handler = new Handler(Looper.getMainLooper());

    public static final StopAlertTask stopTask = new StopAlertTask();

    public static volatile MediaPlayer mediaPlayer;

    /**
     * Each volatile field is read once into a local, so the null check and the calls act on the
     * same object. Errors are swallowed, and both fields end up null either way.
     */
    public static void stopAlert() {
        handler.removeCallbacks(stopTask);
        try {
            MediaPlayer mediaPlayer = AlertPlayer.mediaPlayer;
            if (mediaPlayer != null) {
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.stop();
                }
                mediaPlayer.release();
            }
        } catch (Exception ignored) {}
        AlertPlayer.mediaPlayer = null;
        try {
            Vibrator vibrator = AlertPlayer.vibrator;
            if (vibrator != null) {
                vibrator.cancel();
            }
        } catch (Exception ignored) {
        }
        AlertPlayer.vibrator = null;
    }

    public static void startVibration(Context context) {
        try {
            Vibrator vibrator = null;
            if (Build.VERSION.SDK_INT >= 31) {
                Object systemService = context.getSystemService("vibrator_manager");
                VibratorManager vibratorManager = (VibratorManager) (systemService instanceof VibratorManager ? systemService : null);
                if (vibratorManager != null) {
                    vibrator = vibratorManager.getDefaultVibrator();
                }
                
            } else {
                Object systemService = context.getSystemService("vibrator");
                vibrator = (Vibrator) (systemService instanceof Vibrator ? systemService : null);
            }
            AlertPlayer.vibrator = vibrator;
            // The waveform waits 0 ms, vibrates 800 ms, then pauses 400 ms. Repeat index 0 loops
            // it until the vibrator is cancelled.
            long[] pattern = {0, 800, 400};
            if (vibrator != null) {
                vibrator.vibrate(VibrationEffect.createWaveform(pattern, 0));
            }
        } catch (Exception ignored) {}
    }
}
