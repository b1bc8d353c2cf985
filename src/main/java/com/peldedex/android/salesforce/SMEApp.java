/*
 * Application that keeps one SalesForceDatabase. onCreate saves the application context. getDb
 * opens the database on first use and calls open() again on every request.
 */
package com.peldedex.android.salesforce;

import android.app.Application;
import android.content.Context;

import com.peldedex.android.salesforce.provider.SalesForceDatabase;

public class SMEApp extends Application {

    private Context mContext;
    SalesForceDatabase db;
    boolean isDbOpen = false;

    @Override
    public void onCreate() {
        super.onCreate();
        mContext = getApplicationContext();
    }

    public SalesForceDatabase openDatabase(){
        db = new SalesForceDatabase(mContext).open();
        isDbOpen = true;
        return db;
    }
    public SalesForceDatabase getDb() {
        if(db == null || !isDbOpen)
            openDatabase();
        return db.open();
    }
}
