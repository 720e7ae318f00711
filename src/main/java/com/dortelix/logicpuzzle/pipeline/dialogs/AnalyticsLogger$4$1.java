package com.dortelix.logicpuzzle.pipeline.dialogs;

import com.facebook.FacebookCallback;

class AnalyticsLogger$4$1 implements FacebookCallback<Object> {
    final AnalyticsLogger$4 listener;
    
    AnalyticsLogger$4$1(final AnalyticsLogger$4 listener) {
        this.listener = listener;
    }
    
    /**
     * Cancel logs one event through the enclosing listener's logger, passing null as the third
     * argument.
     */
    public void onCancel() {
        this.listener.analyticsLogger.logEvent("Facebook", "invite cancel from dialog", null, 1);
    }
    
    public void onSuccess(final Object o) {
    }
}
