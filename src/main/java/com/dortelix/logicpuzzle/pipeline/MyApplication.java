/*
 * Installs multidex support as soon as the base context is attached, before this application's
 * onCreate runs.
 */
package com.dortelix.logicpuzzle.pipeline;

import android.app.Application;
import android.content.Context;

public class MyApplication extends Application {
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        android.support.multidex.MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }
}
