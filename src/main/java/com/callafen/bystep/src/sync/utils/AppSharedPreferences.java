/*
 * Declares an app-wide preference store with two string entries, version and lastInAppVersion.
 */
package com.callafen.bystep.src.sync.utils;

import org.androidannotations.annotations.sharedpreferences.SharedPref;

@SharedPref(SharedPref.Scope.UNIQUE)
public interface AppSharedPreferences {

    String version();

    String lastInAppVersion();

}
