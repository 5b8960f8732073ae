/*
 * The checked state is passed as a boxed Boolean, together with the row's package name.
 */
package app.ui2;

/** Told when a row of the app picker is checked or unchecked. */
public interface AppCheckListener {
    void onAppChecked(String packageName, Boolean checked);
}
