package com.facebook;

import android.app.Activity;

/**
 * Stand-in for Facebook login, app invite and share (a sign-in service, not rebuilt here). There
 * is no Facebook here, so every request answers cancel; only a test's own call to setAnswer may
 * make them succeed. A successful login is remembered.
 */
public final class FacebookStandIn {
    private static boolean succeed = false;
    private static boolean loggedIn = false;

    private FacebookStandIn() {
    }

    public static void setAnswer(boolean success) {
        succeed = success;
        loggedIn = false;
    }

    public static boolean isLoggedIn() {
        return loggedIn;
    }

    @SafeVarargs
    public static void logIn(Activity activity, FacebookCallback<Object>... callbacks) {
        loggedIn = succeed;
        for (FacebookCallback<Object> callback : callbacks) {
            answer(callback, "login");
        }
    }

    public static void invite(Activity activity, FacebookCallback<Object> callback) {
        answer(callback, "invite");
    }

    public static void share(Activity activity, String link, FacebookCallback<Object> callback) {
        answer(callback, link);
    }

    private static void answer(FacebookCallback<Object> callback, Object result) {
        if (succeed) {
            callback.onSuccess(result);
        } else {
            callback.onCancel();
        }
    }
}
