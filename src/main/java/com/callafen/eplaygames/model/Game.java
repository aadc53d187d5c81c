/*
 * A game row kept by ORMLite, with columns for id, title, url slug, lead url, two image names,
 * rating, date, popularity and category. Only the first seven have getters, so date, popular and
 * category can be used only as query columns. Before an upgrade the Game table is dropped, and
 * after it nothing happens.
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
 * Stored by ORMLite in table "Game". url is the slug a "/slug/" banner names; date is text
 * "yyyy-MM-dd HH:mm:ss", so ordering by it as text orders by time.
 */
@DatabaseTable(tableName = "Game")
public class Game implements DatabaseUpgradableModel {

    /**
     * A plain column, not an ORMLite id, so lookups filter on it with a where clause, as
     * GameActivity does.
     */
    @DatabaseField
    private int id;

    @DatabaseField
    private String title;

    @DatabaseField
    private String url;

    @DatabaseField
    private String leadUrl;

    @DatabaseField
    private String thumb;

    @DatabaseField
    private String original;

    @DatabaseField
    private float rate;

    @DatabaseField
    private String date;

    @DatabaseField
    private int popular;

    @DatabaseField
    private int category;

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    public String getLeadUrl() {
        return leadUrl;
    }

    public String getThumb() {
        return thumb;
    }

    public String getOriginal() {
        return original;
    }

    public float getRate() {
        return rate;
    }

    @Override
    public void beforeUpgrade(Context context, Dao<Object, String> dao, Object classObject) {
        try {
            // Drops only the Game table, ignoring errors such as its absence; a failure is printed
            // and the upgrade continues.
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
