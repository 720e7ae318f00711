package com.dortelix.logicpuzzle.pipeline.dialogs;

import android.util.Log;

import com.facebook.FacebookCallback;

class AnalyticsLogger$2 implements FacebookCallback<Object> {
    final AnalyticsLogger analyticsLogger;
    
    AnalyticsLogger$2(final AnalyticsLogger analyticsLogger) {
        this.analyticsLogger = analyticsLogger;
    }
    
    /**
     * Cancel writes to the device log and records an "invite"/"cancel" event. Success records
     * nothing.
     */
    public void onCancel() {
        Log.i("Invite", "cancel");
        this.analyticsLogger.logEvent("invite", "cancel");
    }
    
    public void onSuccess(final Object o) {
    }
}
