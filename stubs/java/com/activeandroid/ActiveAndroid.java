// Small working replacement for ActiveAndroid (the library is not served here): the entry point.
// It opens the app's local SQLite database "Application.db" and keeps it, remembers the
// application context (for change notifications) and the content authority (the package name),
// and runs the transactions the app brackets its writes with. Tables are created from the
// models' annotations on first use (TableInfo).
package com.activeandroid;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public final class ActiveAndroid {
    private static final String DATABASE_NAME = "Application.db";
    private static final int DATABASE_VERSION = 1;

    private static SQLiteOpenHelper helper;
    private static SQLiteDatabase database;
    private static Context appContext;
    private static String authority;

    private ActiveAndroid() {
    }

    public static synchronized void initialize(Context context) {
        if (database != null && database.isOpen()) {
            return;
        }
        appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (authority == null) {
            authority = appContext.getPackageName();
        }
        // onCreate and onUpgrade do nothing here; tables come from TableInfo on first use and no
        // migration scripts run, unlike the library.
        helper = new SQLiteOpenHelper(appContext, DATABASE_NAME, null, DATABASE_VERSION) {
            @Override
            public void onCreate(SQLiteDatabase db) {
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        database = helper.getWritableDatabase();
    }

    public static synchronized SQLiteDatabase getDatabase() {
        return database;
    }

    public static void beginTransaction() {
        getDatabase().beginTransaction();
    }

    public static void setTransactionSuccessful() {
        getDatabase().setTransactionSuccessful();
    }

    public static void endTransaction() {
        getDatabase().endTransaction();
    }

    public static synchronized Context getContext() {
        return appContext;
    }

    /**
     * The content authority of com.activeandroid.content.ContentProvider: the package name, taken
     * from initialize or from the provider's onCreate, whichever runs first.
     */
    public static synchronized String getAuthority() {
        return authority;
    }

    public static synchronized void setAuthority(String value) {
        if (authority == null) {
            authority = value;
        }
    }
}
