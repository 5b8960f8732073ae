/*
 * Tests language choice under Robolectric. It checks Localizer.pick against the configured device
 * locale and the saved choice, and drives the settings screen's language dialog from the button
 * click through to the recreated screen.
 */
package app.common;

import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Context;
import android.widget.ListView;
import androidx.appcompat.app.AlertDialog;
import app.device.AppLanguage;
import com.garsarex.forwarder.SettingsActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class LocalizerTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /** The system language counts until a choice is saved; an unknown one gives English. */
    @Test
    @Config(qualifiers = "ru")
    public void theSystemLanguageCountsUntilAChoiceIsSaved() {
        // With the ru qualifier and nothing saved, the device language is picked because it is one
        // of the offered codes.
        assertEquals("ru", Localizer.pick(context, "ru", "en", "tr"));
        AppLanguage.saveLanguage(context, "tr");
        assertEquals("tr", Localizer.pick(context, "ru", "en", "tr"));
        // A saved code that is not among ru, en and tr falls back to English, not to the device
        // language.
        AppLanguage.saveLanguage(context, "fr");
        assertEquals("en", Localizer.pick(context, "ru", "en", "tr"));
    }

    @Test
    public void theChooserSavesTheChoiceAndRecreatesTheScreen() {
        Activity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // The click opens the chooser, which is then taken as the latest dialog shown.
        activity.findViewById(com.garsarex.forwarder.R.id.button_language).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView list = dialog.getListView();
        // Clicking row 0 must save ru, so the first entry of the chooser is the Russian one.
        list.performItemClick(list.getChildAt(0), 0, 0);
        assertEquals("ru", AppLanguage.getSavedLanguage(context));
        // Idling the main looper runs the work the click posted, which dismisses the dialog and
        // recreates the screen.
        ShadowLooper.idleMainLooper();
        assertFalse(dialog.isShowing());
        // recreate(): the screen is destroyed and built again in the new language.
        assertTrue(activity.isDestroyed() && activity.isChangingConfigurations());
    }
}
