/*
 * A category row stored by ORMLite with id and name columns, plus an icon kept only in memory. The
 * icon has no @DatabaseField, so it is 0 on every object read from the table until setIcon is
 * called. Before an upgrade the class drops its own table, just like Banner and Game.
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
 * Stored by ORMLite in table "Category". id is the server's category id, a plain column, as the
 * same category comes once per language; icon is not a column and is set from code.
 */
@DatabaseTable(tableName = "Category")
public class Category implements DatabaseUpgradableModel {

    @DatabaseField
    private int id;

    @DatabaseField
    private String name;

    /**
     * 0, meaning no drawable, until whoever builds the list sets it.
     */
    private int icon;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getIcon() {
        return icon;
    }

    public void setIcon(int icon) {
        this.icon = icon;
    }

    @Override
    public void beforeUpgrade(Context context, Dao<Object, String> dao, Object classObject) {
        try {
            // A missing table is ignored; a SQL error is printed and the upgrade goes on.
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
