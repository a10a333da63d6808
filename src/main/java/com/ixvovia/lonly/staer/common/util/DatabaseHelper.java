/*
 * Wraps SQLiteOpenHelper for DatabaseManager. The constructor writes the app's data directory into
 * DatabaseManager's shared static path. Both openDatabaseFile here and the manager's file-exists
 * check build full paths from that value. onCreate and onUpgrade each run fixed SQL statements
 * that are decoded at runtime.
 */
package com.ixvovia.lonly.staer.common.util;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import app.core.StringDecoder;

public class DatabaseHelper extends SQLiteOpenHelper {
    public DatabaseManager manager;
    public int version;
    private final Context context;

    public DatabaseHelper(DatabaseManager databaseManager, Context context, String name, int version) {
        super(context, name, null, version);
        this.manager = databaseManager;
        this.context = context;
        // The field is set to -1 whatever is passed in; the version argument only reaches the
        // superclass.
        this.version = -1;
        // Each construction overwrites the shared static path, so a helper must be built before
        // any path is formed from it.
        DatabaseManager.dataDirPath = context.getApplicationInfo().dataDir + StringDecoder.decode("");
    }

    public final synchronized SQLiteDatabase openDatabaseFile(String fileName) {
        // Flags 0 open the file read-write without creating it, and skip the helper's
        // onCreate/onUpgrade version handling.
        return SQLiteDatabase.openDatabase(DatabaseManager.dataDirPath + fileName, null, 0);
    }

    /** Opens the named database of the data directory as the manager opens its own; null when it cannot. */
    public final SQLiteDatabase openDatabase(String name) {
        manager.openDatabase(context, name, 1);
        return manager.getDatabase(name);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(StringDecoder.decode(""));
        db.execSQL(StringDecoder.decode(""));
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL(StringDecoder.decode(""));
        db.execSQL(StringDecoder.decode(""));
        db.execSQL(StringDecoder.decode(""));
    }
}
