/*
 * Android bound service that gives the system the binder of a SufnomAuthenticator, building a new
 * authenticator on each bind.
 */
package com.dalteto.dj.sufnom;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;

public class AuthenticatorService extends Service {
    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        SufnomAuthenticator authenticator = new SufnomAuthenticator(this);
        return authenticator.getIBinder();
    }
}
