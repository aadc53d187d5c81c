package com.callafen.eplaygames.util;

import android.content.Context;
import android.content.SharedPreferences;

import org.androidannotations.api.sharedpreferences.EditorHelper;
import org.androidannotations.api.sharedpreferences.SharedPreferencesHelper;
import org.androidannotations.api.sharedpreferences.StringPrefEditorField;
import org.androidannotations.api.sharedpreferences.StringPrefField;

public final class AppPreferences_
        extends SharedPreferencesHelper {

    public AppPreferences_(Context context_) {
        // Mode 0 is private mode; the name "AppPreferences" must match for existing stored values
        // to be found.
        super(context_.getSharedPreferences("AppPreferences", 0));
    }

    public AppPreferencesEditor_ edit() {
        return new AppPreferencesEditor_(getSharedPreferences());
    }

    public StringPrefField language() {
        // An unset language reads as the empty string, never null.
        return stringField("language", "");
    }

    public final static class AppPreferencesEditor_
            extends EditorHelper<AppPreferencesEditor_> {

        AppPreferencesEditor_(SharedPreferences sharedPreferences_) {
            super(sharedPreferences_);
        }

        public StringPrefEditorField<AppPreferencesEditor_> language() {
            // The key must match the "language" key used by the reader above.
            return stringField("language");
        }

    }

}
