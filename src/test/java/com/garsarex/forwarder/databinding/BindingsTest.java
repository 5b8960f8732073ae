/*
 * Checks each generated binding class by reflection, since the classes share no type that declares
 * inflate and bind. For each class it inflates once into a parent and once without one, and checks
 * where the root ends up. For every public instance field it checks that the view's id name,
 * turned from snake_case into camelCase, equals the field name. It also checks that bind() fails
 * and names that id once the view's id is cleared.
 */
package com.garsarex.forwarder.databinding;

import static org.junit.Assert.*;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import androidx.appcompat.app.AppCompatActivity;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Modifier;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The 13 bindings against their layouts, inflated in a Material-themed activity. */
@RunWith(RobolectricTestRunner.class)
public class BindingsTest {
    private static final Class<?>[] BINDINGS = {
        ActivityLicenseStatusBinding.class, ActivityMainBinding.class, ActivityOnboardingBinding.class,
        ActivityPinLockBinding.class, ActivityPrivacyBinding.class, ActivityQuietHoursBinding.class,
        ActivitySecondPhoneBinding.class, ActivitySettingsBinding.class, ActivitySupportBinding.class,
        BottomSheetAppPickerBinding.class, ItemAppPickerBinding.class, ItemHintCardBinding.class,
        ItemOnboardingPageBinding.class,
    };

    /** Some bindings do not implement ViewBinding, so the root is read through getRoot(). */
    private static View root(Object binding) throws Exception {
        // Looked up by name on each class, so a binding without getRoot fails with
        // NoSuchMethodException.
        return (View) binding.getClass().getMethod("getRoot").invoke(binding);
    }

    /** Each field holds the view whose id gives its name, the root is attached only when asked, and bind() names a missing view's id. */
    @Test
    public void everyBindingInflatesItsLayoutAndFindsEachView() throws Exception {
        // Taking the inflater from a real activity lets theme attributes in the layouts resolve.
        LayoutInflater inflater = Robolectric.setupActivity(AppCompatActivity.class).getLayoutInflater();
        for (Class<?> type : BINDINGS) {
            FrameLayout parent = new FrameLayout(inflater.getContext());
            // inflate is static, hence the null receiver, and true attaches the root to the
            // parent.
            Object attached = type.getMethod("inflate", LayoutInflater.class, ViewGroup.class, boolean.class).invoke(null, inflater, parent, true);
            assertSame(type.getSimpleName(), parent, root(attached).getParent());
            Object binding = type.getMethod("inflate", LayoutInflater.class).invoke(null, inflater);
            View root = root(binding);
            assertNull(type.getSimpleName(), root.getParent());
            for (Field field : type.getDeclaredFields()) {
                // Only public instance fields are checked, and static fields are skipped.
                if (!Modifier.isPublic(field.getModifiers()) || Modifier.isStatic(field.getModifiers())) continue;
                View view = (View) field.get(binding);
                String where = type.getSimpleName() + "." + field.getName(), name = "";
                // For example, the entry name "switch_forwarding" becomes "switch" plus
                // "Forwarding", giving "switchForwarding".
                for (String part : root.getResources().getResourceEntryName(view.getId()).split("_")) {
                    name += name.isEmpty() ? part : Character.toUpperCase(part.charAt(0)) + part.substring(1);
                }
                assertEquals(where, field.getName(), name);
                // A field that holds the root is taken from bind's argument rather than looked up,
                // so clearing its id would not make bind fail.
                if (view == root) continue;
                int id = view.getId();
                // With the id cleared, the lookup misses this view. The id is restored afterwards
                // so that later fields still find theirs.
                view.setId(View.NO_ID);
                // Reflection wraps the exception bind throws, so its message is read from the
                // cause.
                InvocationTargetException e = assertThrows(InvocationTargetException.class, () -> type.getMethod("bind", View.class).invoke(null, root));
                assertEquals(where, "Missing required view with ID: " + root.getResources().getResourceName(id), e.getCause().getMessage());
                view.setId(id);
            }
        }
    }
}
