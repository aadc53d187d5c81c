package com.callafen.bystep.src.sync.model;

import android.content.Context;

import com.j256.ormlite.dao.Dao;

import java.util.List;

/**
 * This interface ensures data migration between database versions.
 * This does not mean as database migration between different backends like mysql => oracle,
 * it only means data migration from one version of a local database to an new database version
 */
public interface DatabaseUpgradableModel {

    /**
     * A field in an interface is implicitly public static final, so this stays null and every
     * implementing model, such as Event and Route, shares it.
     */
    List s = null;

    /**
     * This method will be executed just before a upgrade is performed
     * @param context
     */
    public void beforeUpgrade(Context context, Dao<Object,String> dao, Object classObject);

    /**
     * This method will be executed just after a upgrade has been performed
     * @param context
     */
    public void afterUpgrade(Context context, Dao<Object,String> dao, Object classObject);


}
