package com.garsarex.forwarder.databinding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;

import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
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

    private LayoutInflater inflater;
    private Resources res;

    @Before
    public void setUp() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        inflater = activity.getLayoutInflater();
        res = activity.getResources();
    }

    private static List<Field> views(Class<?> type) {
        List<Field> fields = new ArrayList<>();
        for (Field field : type.getDeclaredFields()) {
            if (Modifier.isPublic(field.getModifiers()) && !Modifier.isStatic(field.getModifiers())) fields.add(field);
        }
        return fields;
    }

    private Object inflate(Class<?> type) throws Exception {
        return type.getMethod("inflate", LayoutInflater.class).invoke(null, inflater);
    }

    /** Some bindings do not implement ViewBinding, so the root is read through getRoot(). */
    private static View root(Object binding) throws Exception {
        return (View) binding.getClass().getMethod("getRoot").invoke(binding);
    }

    /** The field name view binding derives from an id: text_hint_body gives textHintBody. */
    private static String camelCase(String id) {
        StringBuilder name = new StringBuilder();
        for (String part : id.split("_")) {
            name.append(name.length() == 0 ? part : Character.toUpperCase(part.charAt(0)) + part.substring(1));
        }
        return name.toString();
    }

    /** Each field holds the view whose id gives the field's name. */
    @Test
    public void everyBindingInflatesItsLayoutAndFindsEachView() throws Exception {
        for (Class<?> type : BINDINGS) {
            Object binding = inflate(type);
            assertNotNull(type.getSimpleName(), root(binding));
            assertNull(type.getSimpleName(), root(binding).getParent());
            for (Field field : views(type)) {
                View view = (View) field.get(binding);
                String where = type.getSimpleName() + "." + field.getName();
                assertNotNull(where, view);
                assertEquals(where, field.getName(), camelCase(res.getResourceEntryName(view.getId())));
            }
        }
    }

    /** With attachToParent the root is added to the given parent. */
    @Test
    public void inflateAttachesTheRootWhenAsked() throws Exception {
        for (Class<?> type : BINDINGS) {
            FrameLayout parent = new FrameLayout(inflater.getContext());
            Method inflate = type.getMethod("inflate", LayoutInflater.class, ViewGroup.class, boolean.class);
            assertSame(type.getSimpleName(), parent, root(inflate.invoke(null, inflater, parent, true)).getParent());
        }
    }

    /** bind() fails on the first view it cannot find, naming that view's own id. */
    @Test
    public void bindNamesTheMissingView() throws Exception {
        for (Class<?> type : BINDINGS) {
            View root = root(inflate(type));
            Object whole = type.getMethod("bind", View.class).invoke(null, root);
            for (Field field : views(type)) {
                View view = (View) field.get(whole);
                if (view == root) continue;
                int id = view.getId();
                view.setId(View.NO_ID);
                InvocationTargetException e = assertThrows(InvocationTargetException.class,
                        () -> type.getMethod("bind", View.class).invoke(null, root));
                assertEquals(type.getSimpleName() + "." + field.getName(),
                        "Missing required view with ID: " + res.getResourceName(id), e.getCause().getMessage());
                view.setId(id);
            }
        }
    }
}
