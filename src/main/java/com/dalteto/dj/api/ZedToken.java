/*
 * Pairs a Context with a random UUID string that is fixed when the token is constructed.
 */
package com.dalteto.dj.api;

import android.content.Context;

import java.util.UUID;

public class ZedToken {
    public final String uid = UUID.randomUUID().toString();
    public final Context context;

    public ZedToken(Context context) {
        this.context = context;
    }
}
