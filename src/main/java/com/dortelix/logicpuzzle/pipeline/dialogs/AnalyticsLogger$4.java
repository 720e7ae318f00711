package com.dortelix.logicpuzzle.pipeline.dialogs;

import com.facebook.FacebookCallback;
import com.facebook.FacebookStandIn;

class AnalyticsLogger$4 implements FacebookCallback<Object> {
    final AnalyticsLogger analyticsLogger;

    AnalyticsLogger$4(final AnalyticsLogger analyticsLogger) {
        this.analyticsLogger = analyticsLogger;
    }

    /**
     * Once logged in, the invite opens.
     */
    public void onSuccess(final Object o) {
        FacebookStandIn.invite(this.analyticsLogger.getActivity(), new AnalyticsLogger$4$1(this));
    }

    public void onCancel() {
    }
}
