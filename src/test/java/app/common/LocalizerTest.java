package app.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class LocalizerTest {
    private final Context context = RuntimeEnvironment.getApplication();

    private String pick() {
        return Localizer.pick(context, "ru", "en", "tr");
    }

    @Test
    @Config(qualifiers = "ru")
    public void theSystemLanguageCountsUntilAChoiceIsSaved() {
        assertEquals("ru", pick());
        AppLanguage.saveLanguage(context, "tr");
        assertEquals("tr", pick());
        AppLanguage.saveLanguage(context, "en");
        assertEquals("en", pick());
    }

    @Test
    @Config(qualifiers = "de")
    public void anotherSystemLanguageOrAnUnknownSavedOneGivesEnglish() {
        assertEquals("en", pick());
        AppLanguage.saveLanguage(context, "fr");
        assertEquals("en", pick());
    }

    @Test
    public void theChooserSavesTheChoiceAndRecreatesTheScreen() {
        ActivityController<SettingsActivity> controller = Robolectric.buildActivity(SettingsActivity.class).setup();
        Activity activity = controller.get();
        activity.findViewById(com.garsarex.forwarder.R.id.button_language).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView list = dialog.getListView();
        list.performItemClick(list.getChildAt(0), 0, 0);
        assertEquals("ru", AppLanguage.getSavedLanguage(context));
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(!dialog.isShowing());
        // recreate(): the screen is destroyed and built again in the new language.
        assertTrue(activity.isDestroyed() && activity.isChangingConfigurations());
    }
}
