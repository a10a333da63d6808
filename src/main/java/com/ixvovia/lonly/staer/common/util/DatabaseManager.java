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
    private Map databases = new HashMap();
    private Context context = null;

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


    public final SQLiteDatabase getDatabase(String str) {
        if (this.databases.get(str) != null) {
            return (SQLiteDatabase) this.databases.get(str);
        }
        return null;
    }

    public final void openDatabase(Context ctx, String str, int i) {
        DatabaseHelper databaseHelper = new DatabaseHelper(this, ctx, str, i);
        try {
            SQLiteDatabase openDatabaseFile;
            File file = new File(dataDirPath + str);
            if (file.exists()) {
                openDatabaseFile = databaseHelper.openDatabaseFile(str);
            } else {
                openDatabaseFile = databaseHelper.getWritableDatabase();
            }

            if (openDatabaseFile != null) {
                this.databases.put(str, openDatabaseFile);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
