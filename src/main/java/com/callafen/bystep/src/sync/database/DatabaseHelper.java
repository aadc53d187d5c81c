/*
 * Gives ORMLite its SQLite connection: the constructor fixes the file name and schema version, and
 * every DAO built on this helper reads and writes that same file.
 */
package com.callafen.bystep.src.sync.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.support.ConnectionSource;

/**
 * One database file for every model. LoadingService creates each table when it downloads it, so
 * onCreate and onUpgrade create none.
 */
public class DatabaseHelper extends OrmLiteSqliteOpenHelper {

    private static final String DATABASE_NAME = "bystep.db";
    /**
     * A higher value makes SQLite call onUpgrade on the next open; as that method is empty,
     * existing tables stay untouched.
     */
    private static final int DATABASE_VERSION = 1;

    public DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
    }
}
