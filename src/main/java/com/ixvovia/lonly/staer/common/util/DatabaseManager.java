/*
 * Keeps one process-wide map of open SQLite databases keyed by name. openDatabase first builds a
 * DatabaseHelper, which sets dataDirPath. It then opens an existing file directly or lets the
 * helper create one, and stores the result. getDatabase only reads the map. The constructor opens
 * one database at once, so the first getInstance call does that work.
 */
package com.ixvovia.lonly.staer.common.util;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import app.core.StringDecoder;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class DatabaseManager {
    private static DatabaseManager instance = null;
    private static String databaseName = StringDecoder.decode("");
    public static String dataDirPath = "";
    /**
     * Raw map from name to SQLiteDatabase; opening the same name again replaces its entry.
     */
    private Map databases = new HashMap();
    private Context context = null;

    /**
     * Synchronized on the class twice over; the context of whichever call comes first is the one
     * kept for the life of the process.
     */
    public static synchronized DatabaseManager getInstance(Context context) {
        DatabaseManager databaseManager;
        synchronized (DatabaseManager.class) {
            if (instance == null) {
                instance = new DatabaseManager(context);
            }
            databaseManager = instance;
        }
        return databaseManager;
    }

    public DatabaseManager(Context context) {
        this.context = context;
        openDatabase(this.context, StringDecoder.decode(""), 1);
    }


    public final SQLiteDatabase getDatabase(String name) {
        if (this.databases.get(name) != null) {
            return (SQLiteDatabase) this.databases.get(name);
        }
        return null;
    }

    public final void openDatabase(Context ctx, String name, int version) {
        DatabaseHelper databaseHelper = new DatabaseHelper(this, ctx, name, version);
        try {
            SQLiteDatabase database;
            // dataDirPath is current here only because the helper constructor above has just set
            // it.
            File file = new File(dataDirPath + name);
            if (file.exists()) {
                database = databaseHelper.openDatabaseFile(name);
            } else {
                database = databaseHelper.getWritableDatabase();
            }

            if (database != null) {
                this.databases.put(name, database);
            }
        } catch (Exception e) {
            // Failures are only printed; the map keeps whatever entry it had, and getDatabase
            // gives null for a name never stored.
            e.printStackTrace();
        }
    }
}
