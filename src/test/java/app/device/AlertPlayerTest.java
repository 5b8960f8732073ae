package app.device;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.Vibrator;
import android.os.VibratorManager;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowVibrator;

@RunWith(RobolectricTestRunner.class)
public class AlertPlayerTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final List<String> calls = new ArrayList<>();

    @After
    public void tearDown() {
        AlertPlayer.stopAlert();
    }

    private ShadowVibrator vibrator() {
        Vibrator vibrator = context.getSystemService(VibratorManager.class).getDefaultVibrator();
        return shadowOf(vibrator);
    }

    /** A player that records stop and release, or fails as soon as it is asked whether it plays. */
    private MediaPlayer player(boolean broken) {
        return new MediaPlayer() {
            @Override public boolean isPlaying() {
                if (broken) throw new IllegalStateException();
                return true;
            }
            @Override public void stop() { calls.add("stop"); }
            @Override public void release() { calls.add("release"); }
        };
    }

    /** The 0/800/400 ms pattern loops from its start until stopAlert cancels it. */
    @Test
    public void startVibrationLoopsThePatternUntilStopAlert() {
        AlertPlayer.startVibration(context);
        assertTrue(vibrator().isVibrating());
        assertArrayEquals(new long[] {0, 800, 400}, vibrator().getPattern());
        assertEquals(0, vibrator().getRepeat());
        AlertPlayer.stopAlert();
        assertFalse(vibrator().isVibrating());
        assertNull(AlertPlayer.vibrator);
    }

    /** stopAlert stops and releases a playing sound, and still cancels the vibration when the player fails. */
    @Test
    public void stopAlertStopsTheSoundAndTheVibrationEachDespiteTheOther() {
        AlertPlayer.mediaPlayer = player(false);
        AlertPlayer.stopAlert();
        assertEquals(List.of("stop", "release"), calls);
        assertNull(AlertPlayer.mediaPlayer);
        AlertPlayer.startVibration(context);
        AlertPlayer.mediaPlayer = player(true);
        AlertPlayer.stopAlert();
        assertNull(AlertPlayer.mediaPlayer);
        assertFalse(vibrator().isVibrating());
    }

    /** The posted stop task stops the alert, and a manual stop drops it so it cannot cut a later alert short. */
    @Test
    public void aManualStopDropsThePendingStopTask() {
        AlertPlayer.startVibration(context);
        AlertPlayer.handler.postDelayed(AlertPlayer.stopTask, 1000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertFalse(vibrator().isVibrating());
        AlertPlayer.handler.postDelayed(AlertPlayer.stopTask, 1000);
        AlertPlayer.stopAlert();
        AlertPlayer.startVibration(context);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(vibrator().isVibrating());
    }
}
