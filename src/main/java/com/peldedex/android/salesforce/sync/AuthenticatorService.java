/*
 * Gives the Android account framework a binder for this app's account type that turns requests
 * away. addAccount and confirmCredentials return null. Every other callback throws
 * UnsupportedOperationException. The authenticator is built once in onCreate, and each bind
 * returns its binder.
 */
package com.peldedex.android.salesforce.sync;

import android.accounts.AbstractAccountAuthenticator;
import android.accounts.Account;
import android.accounts.AccountAuthenticatorResponse;
import android.accounts.NetworkErrorException;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

/**
 * Binds the authenticator of the app's account type. The accounts are added explicitly by
 * AccountUtils after a login against the server, and the session token lives in the app, so
 * the framework is offered no account UI and no tokens.
 */
public class AuthenticatorService extends Service {
    private Authenticator mAuthenticator;

    @Override
    public void onCreate() {
        // Created in onCreate, which runs before any bind, so onBind always has an authenticator
        // to hand out.
        mAuthenticator = new Authenticator(this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Every client bound to this service gets the binder of the same authenticator instance.
        return mAuthenticator.getIBinder();
    }

    /**
     * Static, so it holds no hidden reference to the service; the only context it has is the one
     * passed to super.
     */
    private static class Authenticator extends AbstractAccountAuthenticator {
        Authenticator(Context context) {
            super(context);
        }

        @Override
        public Bundle editProperties(AccountAuthenticatorResponse response, String accountType) {
            // Throwing makes the framework's call fail instead of returning a bundle, as in each
            // of the other unsupported callbacks.
            throw new UnsupportedOperationException();
        }

        // Accounts are only added from the app's login screen.
        @Override
        public Bundle addAccount(AccountAuthenticatorResponse response, String accountType,
                                 String authTokenType, String[] requiredFeatures, Bundle options)
                throws NetworkErrorException {
            // Returns null rather than throwing, so the framework gets no result bundle and no
            // exception.
            return null;
        }

        @Override
        public Bundle confirmCredentials(AccountAuthenticatorResponse response, Account account,
                                         Bundle options) throws NetworkErrorException {
            // Like addAccount, it returns null instead of checking anything.
            return null;
        }

        @Override
        public Bundle getAuthToken(AccountAuthenticatorResponse response, Account account,
                                   String authTokenType, Bundle options) throws NetworkErrorException {
            // No token is issued here, so asking the account framework for one fails.
            throw new UnsupportedOperationException();
        }

        @Override
        public String getAuthTokenLabel(String authTokenType) {
            throw new UnsupportedOperationException();
        }

        @Override
        public Bundle updateCredentials(AccountAuthenticatorResponse response, Account account,
                                        String authTokenType, Bundle options) throws NetworkErrorException {
            throw new UnsupportedOperationException();
        }

        @Override
        public Bundle hasFeatures(AccountAuthenticatorResponse response, Account account,
                                  String[] features) throws NetworkErrorException {
            throw new UnsupportedOperationException();
        }
    }
}
