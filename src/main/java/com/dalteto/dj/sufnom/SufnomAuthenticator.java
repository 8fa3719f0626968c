/*
 * Account authenticator for the platform's account framework in which every operation returns
 * null. It offers no properties editor, no account creation, no credential check or update, no
 * tokens or token labels, and no feature queries. AuthenticatorService creates it and hands its
 * binder out.
 */
package com.dalteto.dj.sufnom;

import android.accounts.AbstractAccountAuthenticator;
import android.accounts.Account;
import android.accounts.AccountAuthenticatorResponse;
import android.content.Context;
import android.os.Bundle;

public class SufnomAuthenticator extends AbstractAccountAuthenticator {
    /**
     * Creates an instance.
     */
    public SufnomAuthenticator(Context context) {
        // The base class builds the binder that getIBinder returns, which AuthenticatorService
        // passes back from onBind.
        super(context);
    }

    @Override
    public Bundle editProperties(AccountAuthenticatorResponse response, String accountType) {
        return null;
    }

    @Override
    public Bundle addAccount(AccountAuthenticatorResponse response, String accountType, String authTokenType, String[] requiredFeatures, Bundle options) {
        // A null result means no Bundle is produced here, and nothing in this class ever calls the
        // response.
        return null;
    }

    @Override
    public Bundle confirmCredentials(AccountAuthenticatorResponse response, Account account, Bundle options) {
        return null;
    }

    @Override
    public Bundle getAuthToken(AccountAuthenticatorResponse response, Account account, String authTokenType, Bundle options) {
        return null;
    }

    @Override
    public String getAuthTokenLabel(String authTokenType) {
        return null;
    }

    @Override
    public Bundle updateCredentials(AccountAuthenticatorResponse response, Account account, String authTokenType, Bundle options) {
        return null;
    }

    @Override
    public Bundle hasFeatures(AccountAuthenticatorResponse response, Account account, String[] features) {
        return null;
    }
}
