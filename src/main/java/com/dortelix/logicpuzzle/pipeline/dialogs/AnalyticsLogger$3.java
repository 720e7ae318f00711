package com.dortelix.logicpuzzle.pipeline.dialogs;

import com.facebook.FacebookCallback;

class AnalyticsLogger$3 implements FacebookCallback<Object> {
    final AnalyticsLogger analyticsLogger;
    
    AnalyticsLogger$3(final AnalyticsLogger analyticsLogger) {
        this.analyticsLogger = analyticsLogger;
    }
    
    /**
     * Cancel records two events: a four-argument one with count 1, then a plain "login"/"cancel"
     * pair.
     */
    public void onCancel() {
        this.analyticsLogger.logEvent("Facebook", "login", "cancel", 1);
        this.analyticsLogger.logEvent("login", "cancel");
    }
    
    public void onSuccess(final Object o) {
    }
}
