/*
 * Declares a uniquely scoped shared-preferences store holding one language string.
 */
package com.callafen.eplaygames.util;

import org.androidannotations.annotations.sharedpreferences.SharedPref;

@SharedPref(value = SharedPref.Scope.UNIQUE)
public interface AppPreferences {
    String language();
}
