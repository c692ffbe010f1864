/*
 * Opens one SQLiteDatabase at the path getSDCardDatabasePath returns and brings its stored version
 * up to the constructor's version before handing it out. Later calls reuse the same open instance
 * until close drops it.
 */
package com.ixmelio.album.common;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

/**
 * Same contract as the framework helper, but the database file is the one getSDCardDatabasePath
 * names, so subclasses can keep their databases on the external storage.
 */
public abstract class SQLiteOpenHelper {
    private final Context mContext;
    private final String mName;
    private final SQLiteDatabase.CursorFactory mFactory;
    private final int mNewVersion;
    private SQLiteDatabase mDatabase;

    public SQLiteOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory,
            int version) {
        mContext = context;
        mName = name;
        mFactory = factory;
        mNewVersion = version;
    }

    public String getSDCardDatabasePath(String name) {
        // The path comes from Context.getDatabasePath. The method is public and overridable, so a
        // subclass can return another location.
        return mContext.getDatabasePath(name).getPath();
    }

    public synchronized SQLiteDatabase getWritableDatabase() {
        if (mDatabase != null && mDatabase.isOpen()) return mDatabase;
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(getSDCardDatabasePath(mName), mFactory);
        try {
            int version = db.getVersion();
            // Any mismatch runs a callback, including a stored version higher than the requested
            // one, which goes to onUpgrade.
            if (version != mNewVersion) {
                db.beginTransaction();
                try {
                    // Version 0 is what a newly created database reports, so it gets onCreate.
                    if (version == 0) {
                        onCreate(db);
                    } else {
                        onUpgrade(db, version, mNewVersion);
                    }
                    // The version is set inside the transaction, so a failing callback rolls back
                    // both the schema changes and the version.
                    db.setVersion(mNewVersion);
                    db.setTransactionSuccessful();
                } finally {
                    db.endTransaction();
                }
            }
        } catch (RuntimeException e) {
            // The half-initialised database is closed and mDatabase stays unset, so the next call
            // starts over.
            db.close();
            throw e;
        }
        mDatabase = db;
        return db;
    }

    public synchronized void close() {
        if (mDatabase != null && mDatabase.isOpen()) {
            mDatabase.close();
        }
        mDatabase = null;
    }

    public abstract void onCreate(SQLiteDatabase db);

    public abstract void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion);
}
