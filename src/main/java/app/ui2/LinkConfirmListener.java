/*
 * Handles the confirm button of the link dialog by reading the optional text field, using an empty
 * string when the field or its text is null, and starting ActivationWorker with kind 2 on a thread
 * named "notify-link-confirm". The link, button and status view are passed on to the worker.
 */
package app.ui2;

import android.content.DialogInterface;
import android.text.Editable;
import android.widget.EditText;
import android.widget.TextView;

import app.tasks.ActivationWorker;

import com.google.android.material.button.MaterialButton;
import com.garsarex.forwarder.ActivationLinkActivity;

public final class LinkConfirmListener implements DialogInterface.OnClickListener {
    public final ActivationLinkActivity activity;
    public final String link;
    public final EditText input;
    public final MaterialButton button;
    public final TextView status;

    public LinkConfirmListener(ActivationLinkActivity activationLinkActivity, String str, EditText editText, MaterialButton materialButton, TextView textView) {
        this.activity = activationLinkActivity;
        this.link = str;
        this.input = editText;
        this.button = materialButton;
        this.status = textView;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        String string;
        EditText editText = this.input;
        Editable text = editText == null ? null : editText.getText();
        if (text == null || (string = text.toString()) == null) {
            string = "";
        }
        ActivationLinkActivity activationLinkActivity = this.activity;
        // getClass() throws a NullPointerException here if the activity is null, before any thread
        // starts.
        activationLinkActivity.getClass();
        // The worker runs on its own thread, so the click handler returns at once.
        new Thread(new ActivationWorker(activationLinkActivity, this.link, string, this.button, this.status, 2), "notify-link-confirm").start();
    }
}
