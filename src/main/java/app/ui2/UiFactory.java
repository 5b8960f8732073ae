/*
 * Builds the settings screen's views in code instead of from XML. Sizes are given in dp and turned
 * into pixels by dp(), and colors come from the app's color resources. createColumn is the base
 * layout, createCard adds a gradient background to it, and createGroup fills a card with views
 * separated by dividers. createRow builds one tappable settings row from an icon, a title, a value
 * label and a chevron, and makes it clickable through makeClickable. createLabel takes a bit mask
 * that can reset some of its arguments to default values.
 */
package app.ui2;

import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.RippleDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garsarex.forwarder.R;
import com.garsarex.forwarder.SettingsActivity;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

public final class UiFactory {
    /**
     * The shared instance that static callers pass to createLabel as its factory argument.
     */
    public static final UiFactory INSTANCE = new UiFactory();

    public static int dp(Context context, int value) {
        Intrinsics.checkNotNullParameter(context, "c");
        // The result is cut to an int, not rounded. For example, 26 dp at density 2.75 gives 71.5,
        // which becomes 71 px.
        return (int) (value * context.getResources().getDisplayMetrics().density);
    }

    // Bits 4, 8 and 16 of defaults reset size, muted and bold to 16sp, false and false
    public static TextView createLabel(UiFactory factory, Context context, String label, float size, boolean muted, boolean bold, int defaults) {
        // For example, createRow passes 24 (8|16) for its title, which resets muted and bold to
        // false and keeps 16sp. Bits that are not set keep the caller's values.
        if ((defaults & 4) != 0) {
            size = 16.0f;
        }
        if ((defaults & 8) != 0) {
            muted = false;
        }
        if ((defaults & 16) != 0) {
            bold = false;
        }
        // getClass() makes a null factory throw a NullPointerException.
        factory.getClass();
        Intrinsics.checkNotNullParameter(context, "c");
        Intrinsics.checkNotNullParameter(label, "label");
        TextView textView = new TextView(context);
        textView.setText(label);
        textView.setTextSize(size);
        textView.setTextColor(context.getColor(muted ? R.color.app_text_muted : R.color.app_text_main));
        // Style 1 is bold and 0 is normal, in the sans-serif family.
        textView.setTypeface(Typeface.create("sans-serif", bold ? 1 : 0));
        // Turning off font padding removes the extra space above and below the text, so the
        // margins set by callers are the only spacing.
        textView.setIncludeFontPadding(false);
        return textView;
    }

    public static GradientDrawable createBackground(Context context, int radius) {
        Intrinsics.checkNotNullParameter(context, "c");
        // The gradient runs from top-left to bottom-right, from app_card_strong to app_card_alt.
        // The radius and the 1 dp border are converted from dp.
        GradientDrawable gradientDrawable = new GradientDrawable(GradientDrawable.Orientation.TL_BR, new int[]{context.getColor(R.color.app_card_strong), context.getColor(R.color.app_card_alt)});
        gradientDrawable.setCornerRadius(dp(context, radius));
        gradientDrawable.setStroke(dp(context, 1), context.getColor(R.color.app_border));
        return gradientDrawable;
    }

    public static LinearLayout createCard(PinGuardedActivity activity, int padding) {
        LinearLayout card = createColumn(activity, padding);
        // Every card has 16 dp corners, whatever padding is asked for.
        card.setBackground(createBackground(activity, 16));
        return card;
    }

    public static LinearLayout createColumn(Context context, int padding) {
        Intrinsics.checkNotNullParameter(context, "c");
        LinearLayout linearLayout = new LinearLayout(context);
        // The column is vertical and fills the parent's width, wraps its content's height, and
        // gets the same padding on all four sides.
        linearLayout.setOrientation(1);
        int paddingPx = dp(context, padding);
        linearLayout.setPadding(paddingPx, paddingPx, paddingPx, paddingPx);
        linearLayout.setLayoutParams(new LinearLayout.LayoutParams(-1, -2));
        return linearLayout;
    }

    public final TextView createTitle(PinGuardedActivity activity, int titleRes) {
        String title = activity.getString(titleRes);
        Intrinsics.checkNotNullExpressionValue(title, "getString(...)");
        // Mask 8 only resets muted to false, so the title is 18sp and bold.
        TextView titleView = createLabel(this, activity, title, 18.0f, false, true, 8);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(-1, -2);
        layoutParams.topMargin = dp(activity, 26);
        layoutParams.bottomMargin = dp(activity, 12);
        titleView.setLayoutParams(layoutParams);
        return titleView;
    }

    public static View createSpacer(Context context, int height) {
        Intrinsics.checkNotNullParameter(context, "c");
        View spacer = new View(context);
        // The spacer is 1 px wide, and only its height, in dp, takes space.
        spacer.setLayoutParams(new LinearLayout.LayoutParams(1, dp(context, height)));
        return spacer;
    }

    public static LinearLayout createGroup(SettingsActivity settingsActivity, View... views) {
        LinearLayout linearLayoutCreateCard = createCard(settingsActivity, 0);
        int count = views.length;
        for (int index = 0; index < count; index++) {
            View child = views[index];
            // A 1 dp divider goes before every child except the first, so three views give two
            // dividers, and one view or none gives no divider.
            if (index > 0) {
                View divider = new View(settingsActivity);
                divider.setBackgroundColor(settingsActivity.getColor(R.color.app_border));
                divider.setLayoutParams(new LinearLayout.LayoutParams(-1, dp(settingsActivity, 1)));
                linearLayoutCreateCard.addView(divider);
            }
            linearLayoutCreateCard.addView(child);
        }
        return linearLayoutCreateCard;
    }

    public static ImageView createIcon(Activity activity, int iconRes, int size) {
        Intrinsics.checkNotNullParameter(activity, "c");
        ImageView imageView = new ImageView(activity);
        imageView.setImageResource(iconRes);
        imageView.setImageTintList(ColorStateList.valueOf(activity.getColor(R.color.app_text_main)));
        imageView.setLayoutParams(new LinearLayout.LayoutParams(dp(activity, size), dp(activity, size)));
        // Value 2 hides the icon from accessibility services.
        imageView.setImportantForAccessibility(2);
        return imageView;
    }

    public static SettingsRow createRow(SettingsActivity settingsActivity, int iconRes, int titleRes, Function0 onClick) {
        UiFactory factory = INSTANCE;
        Intrinsics.checkNotNullParameter(settingsActivity, "c");
        LinearLayout linearLayout = new LinearLayout(settingsActivity);
        linearLayout.setOrientation(0);
        // Gravity 16 centers the children vertically. The row is at least 62 dp tall and has more
        // padding at the start than at the end.
        linearLayout.setGravity(16);
        linearLayout.setMinimumHeight(dp(settingsActivity, 62));
        linearLayout.setPadding(dp(settingsActivity, 20), dp(settingsActivity, 14), dp(settingsActivity, 16), dp(settingsActivity, 14));
        ImageView imageViewCreateIcon = createIcon(settingsActivity, iconRes, 26);
        // These layout params replace the ones createIcon set, and add an 18 dp gap before the
        // title.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(dp(settingsActivity, 26), dp(settingsActivity, 26));
        layoutParams.setMarginEnd(dp(settingsActivity, 18));
        linearLayout.addView(imageViewCreateIcon, layoutParams);
        LinearLayout linearLayoutCreateColumn = createColumn(settingsActivity, 0);
        String title = settingsActivity.getString(titleRes);
        Intrinsics.checkNotNullExpressionValue(title, "getString(...)");
        linearLayoutCreateColumn.addView(createLabel(factory, settingsActivity, title, 16.0f, false, false, 24));
        // Zero width with weight 1 lets the title column take all the space left over, which
        // pushes the value label and the chevron to the end.
        linearLayout.addView(linearLayoutCreateColumn, new LinearLayout.LayoutParams(0, -2, 1.0f));
        // Mask 16 resets only bold, so the value label stays muted at 13sp. It starts empty for
        // the caller to fill in.
        TextView textViewCreateLabel = createLabel(factory, settingsActivity, "", 13.0f, true, false, 16);
        textViewCreateLabel.setMaxWidth(dp(settingsActivity, 96));
        // 8388613 is Gravity.END, which aligns value text of up to 96 dp against the chevron.
        textViewCreateLabel.setGravity(8388613);
        linearLayout.addView(textViewCreateLabel);
        ImageView imageViewCreateIcon2 = createIcon(settingsActivity, R.drawable.ic_chevron_right_24, 18);
        LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(dp(settingsActivity, 18), dp(settingsActivity, 18));
        layoutParams2.setMarginStart(dp(settingsActivity, 8));
        linearLayout.addView(imageViewCreateIcon2, layoutParams2);
        makeClickable(linearLayout, onClick);
        // The value label is returned with the row, so callers can change its text later.
        return new SettingsRow(linearLayout, textViewCreateLabel);
    }

    public static void makeClickable(View view, Function0 onClick) {
        Context context = view.getContext();
        view.setClickable(true);
        view.setFocusable(true);
        Intrinsics.checkNotNull(context);
        ColorStateList colorStateListValueOf = ColorStateList.valueOf(context.getColor(R.color.app_pressed));
        GradientDrawable gradientDrawable = new GradientDrawable();
        // The opaque white mask is used only for its shape: it clips the app_pressed ripple to 16
        // dp rounded corners.
        gradientDrawable.setColor(-1);
        gradientDrawable.setCornerRadius((float) dp(context, 16));
        view.setForeground(new RippleDrawable(colorStateListValueOf, null, gradientDrawable));
        // The click is passed to onClick through a ButtonClickListener of kind 2.
        view.setOnClickListener(new ButtonClickListener(onClick, 2));
    }
}
