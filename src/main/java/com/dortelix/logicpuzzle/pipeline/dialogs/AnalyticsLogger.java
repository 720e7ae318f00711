/*
 * Shows an invite prompt whose positive button either opens the invite directly or signs in first
 * and then opens it. Four callback classes keep a reference back to the fragment, directly or, for
 * the post-login invite, through the login callback, and use its logEvent methods, which only
 * write to the Android log, to report cancellations. Every success handler except the login one
 * does nothing.
 */
package com.dortelix.logicpuzzle.pipeline.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;

import com.dortelix.logicpuzzle.pipeline.R;
import com.facebook.FacebookCallback;
import com.facebook.FacebookStandIn;

/**
 * The invite-friends dialog of the menu's fb button. Inviting logs in first when needed; the
 * callbacks log what the user cancelled.
 */
public class AnalyticsLogger extends DialogFragment implements DialogInterface.OnClickListener {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setMessage(R.string.invite_text)
                .setPositiveButton(R.string.invite_button, this)
                .setNegativeButton(R.string.not_now, null)
                .create();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The login check decides the route: signed in goes straight to InviteCallback, otherwise
        // login gets one callback for cancel and one for success.
        if (FacebookStandIn.isLoggedIn()) {
            FacebookStandIn.invite(getActivity(), new InviteCallback(this));
        } else {
            FacebookStandIn.logIn(getActivity(), new LoginCancelCallback(this), new LoginSuccessCallback(this));
        }
    }

    void logEvent(String category, String action) {
        // The category becomes the log tag and the action the message, e.g. ("invite", "cancel")
        // logs "cancel" under tag "invite".
        Log.i(category, action);
    }

    void logEvent(String category, String action, String label, int value) {
        // Fields are joined with single spaces under the category tag, so action "login", label
        // "cancel", value 1 print "login cancel 1", and a null label prints as the word null.
        Log.i(category, action + " " + label + " " + value);
    }

    static class InviteCallback implements FacebookCallback<Object> {
        final AnalyticsLogger analyticsLogger;

        InviteCallback(final AnalyticsLogger analyticsLogger) {
            this.analyticsLogger = analyticsLogger;
        }

        /**
         * Cancel writes to the device log and records an "invite"/"cancel" event. Success records
         * nothing.
         */
        public void onCancel() {
            Log.i("Invite", "cancel");
            // Together with the line above, one cancel writes two log lines, under tags "Invite"
            // and "invite".
            this.analyticsLogger.logEvent("invite", "cancel");
        }

        public void onSuccess(final Object o) {
        }
    }

    static class LoginCancelCallback implements FacebookCallback<Object> {
        final AnalyticsLogger analyticsLogger;

        LoginCancelCallback(final AnalyticsLogger analyticsLogger) {
            this.analyticsLogger = analyticsLogger;
        }

        /**
         * Cancel records two events: a four-argument one with count 1, then a plain
         * "login"/"cancel" pair.
         */
        public void onCancel() {
            this.analyticsLogger.logEvent("Facebook", "login", "cancel", 1);
            this.analyticsLogger.logEvent("login", "cancel");
        }

        public void onSuccess(final Object o) {
        }
    }

    static class LoginSuccessCallback implements FacebookCallback<Object> {
        final AnalyticsLogger analyticsLogger;

        LoginSuccessCallback(final AnalyticsLogger analyticsLogger) {
            this.analyticsLogger = analyticsLogger;
        }

        /**
         * Once logged in, the invite opens.
         */
        public void onSuccess(final Object o) {
            // The invite after login reports a cancel through DialogInviteCallback, not
            // InviteCallback, so it logs a different event.
            FacebookStandIn.invite(this.analyticsLogger.getActivity(), new DialogInviteCallback(this));
        }

        public void onCancel() {
        }
    }

    static class DialogInviteCallback implements FacebookCallback<Object> {
        final LoginSuccessCallback listener;

        DialogInviteCallback(final LoginSuccessCallback listener) {
            this.listener = listener;
        }

        /**
         * Cancel logs one event through the login listener's logger, passing null as the third
         * argument.
         */
        public void onCancel() {
            this.listener.analyticsLogger.logEvent("Facebook", "invite cancel from dialog", null, 1);
        }

        public void onSuccess(final Object o) {
        }
    }
}
