/*
 * An ORMLite row with type, url, image path and file, where only the last three have getters.
 * Before an upgrade it drops its own table, skipping one that is missing, and prints any SQL
 * failure without rethrowing it; after an upgrade nothing happens.
 */
package com.callafen.eplaygames.model;

import android.content.Context;

import com.callafen.bystep.src.sync.model.DatabaseUpgradableModel;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

/**
 * Stored by ORMLite in table "Banner". Only type 0 is shown; the image is path + file.
 */
@DatabaseTable(tableName = "Banner")
public class Banner implements DatabaseUpgradableModel {

    @DatabaseField
    private int type;

    @DatabaseField
    private String url;

    @DatabaseField
    private String path;

    @DatabaseField
    private String file;

    public String getUrl() {
        return url;
    }

    public String getPath() {
        return path;
    }

    public String getFile() {
        return file;
    }

    @Override
    public void beforeUpgrade(Context context, Dao<Object, String> dao, Object classObject) {
        try {
            // The true flag makes a missing table no error; the connection comes from the dao
            // passed in, and this.getClass() chooses which table goes.
            TableUtils.dropTable(dao.getConnectionSource(), this.getClass(), true);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void afterUpgrade(Context context, Dao<Object, String> dao, Object classObject) {
        // nothing to do here
    }
}
