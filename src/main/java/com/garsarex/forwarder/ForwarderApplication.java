/*
 * Runs once per process start and pushes the stored settings through PrefsChangeNotifier before
 * any activity is created.
 */
package com.garsarex.forwarder;

import android.app.Application;

import app.support.PrefsChangeNotifier;

/** The app's process: applies the stored settings (the theme) before the first screen shows. */
public class ForwarderApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        PrefsChangeNotifier.notifyChanged(this);
    }
}
