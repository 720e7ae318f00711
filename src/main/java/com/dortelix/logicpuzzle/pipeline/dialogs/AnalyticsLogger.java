package com.dortelix.logicpuzzle.pipeline.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;

import com.dortelix.logicpuzzle.pipeline.R;
import com.facebook.FacebookStandIn;

/**
 * The invite-friends dialog of the menu's fb button. Inviting logs in first when needed; the
 * callbacks log what the user cancelled. It holds no anonymous classes, whose names would clash
 * with the callback classes AnalyticsLogger$2, $3 and $4.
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
        if (FacebookStandIn.isLoggedIn()) {
            FacebookStandIn.invite(getActivity(), new AnalyticsLogger$2(this));
        } else {
            FacebookStandIn.logIn(getActivity(), new AnalyticsLogger$3(this), new AnalyticsLogger$4(this));
        }
    }

    void logEvent(String category, String action) {
        Log.i(category, action);
    }

    void logEvent(String category, String action, String label, int value) {
        Log.i(category, action + " " + label + " " + value);
    }
}
