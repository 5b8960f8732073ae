/*
 * Tests AlertPlayer's static alert state through Robolectric's vibrator shadow. It covers starting
 * the vibration, stopping both sound and vibration, and the delayed stop task on the main looper.
 * The @After stop keeps one test's alert from leaking into the next, since the player, vibrator
 * and handler fields are static.
 */
package app.device;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Looper;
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
    private final ShadowVibrator vibrator = shadowOf(context.getSystemService(VibratorManager.class).getDefaultVibrator());

    @After
    public void tearDown() {
        AlertPlayer.stopAlert();
    }

    /** The 0/800/400 ms pattern loops until stopAlert, which stops and releases a playing sound, and cancels the vibration even when the player fails. */
    @Test
    public void stopAlertStopsTheSoundAndTheVibrationEachDespiteTheOther() {
        AlertPlayer.startVibration(context);
        assertArrayEquals(new long[] {0, 800, 400}, vibrator.getPattern());
        // A repeat index of 0 means the pattern starts again from its first entry until it is
        // cancelled.
        assertEquals(0, vibrator.getRepeat());
        List<String> calls = new ArrayList<>();
        // Two rounds: first a player that reports it is playing, then one whose isPlaying throws.
        // After each stopAlert, both fields must be null and the vibration off; the vibration is
        // then restarted for the next round.
        for (boolean broken : new boolean[] {false, true}) {
            assertTrue(vibrator.isVibrating());
            AlertPlayer.mediaPlayer = new MediaPlayer() {
                @Override public boolean isPlaying() {
                    if (broken) throw new IllegalStateException();
                    return true;
                }
                @Override public void stop() { calls.add("stop"); }
                @Override public void release() { calls.add("release"); }
            };
            AlertPlayer.stopAlert();
            assertNull(AlertPlayer.mediaPlayer);
            assertNull(AlertPlayer.vibrator);
            assertFalse(vibrator.isVibrating());
            AlertPlayer.startVibration(context);
        }
        // stop and release are recorded only once, because the throwing player never reaches them,
        // yet stopAlert still clears everything.
        assertEquals(List.of("stop", "release"), calls);
    }

    /** The posted stop task stops the alert, and a manual stop drops it so it cannot cut a later alert short. */
    @Test
    public void aManualStopDropsThePendingStopTask() {
        AlertPlayer.startVibration(context);
        AlertPlayer.handler.postDelayed(AlertPlayer.stopTask, 1000);
        // Idling for two seconds runs the task posted for one second.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertFalse(vibrator.isVibrating());
        AlertPlayer.handler.postDelayed(AlertPlayer.stopTask, 1000);
        // The manual stop must remove the queued task; otherwise it would fire during the idle
        // below and end the new vibration, making the last assertion fail.
        AlertPlayer.stopAlert();
        AlertPlayer.startVibration(context);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(vibrator.isVibrating());
    }
}
