/*
 * At process start, builds one token from the application context and registers that same token
 * with both HarmonyTerminal and QueueTerminal.
 */
package com.dalteto.dj;

import android.app.Application;

import com.dalteto.dj.api.ZedToken;
import com.dalteto.dj.data.HarmonyTerminal;
import com.dalteto.dj.data.QueueTerminal;

public class HarmonyApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        ZedToken token = new ZedToken(this);
        HarmonyTerminal.registerSession(token);
        QueueTerminal.registerSession(token);
    }
}
