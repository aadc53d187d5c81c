package com.callafen.bystep.src.sync.utils;

import android.content.Context;
import android.content.SharedPreferences;

import org.androidannotations.api.sharedpreferences.EditorHelper;
import org.androidannotations.api.sharedpreferences.SharedPreferencesHelper;
import org.androidannotations.api.sharedpreferences.StringPrefEditorField;
import org.androidannotations.api.sharedpreferences.StringPrefField;

public final class AppSharedPreferences_
    extends SharedPreferencesHelper
{

    public AppSharedPreferences_(Context context_) {
        // Mode 0 is MODE_PRIVATE. The file name must stay the same as the interface name, or
        // values saved earlier are no longer found.
        super(context_.getSharedPreferences("AppSharedPreferences", 0));
    }

    public AppSharedPreferences_.AppSharedPreferencesEditor_ edit() {
        return new AppSharedPreferences_.AppSharedPreferencesEditor_(getSharedPreferences());
    }

    public StringPrefField version() {
        // An unset key reads back as the empty string given here.
        return stringField("version", "");
    }

    public StringPrefField lastInAppVersion() {
        return stringField("lastInAppVersion", "");
    }

    /**
     * Edits are only staged until apply() or commit() is called on this editor.
     */
    public static final class AppSharedPreferencesEditor_
        extends EditorHelper<AppSharedPreferences_.AppSharedPreferencesEditor_>
    {

        AppSharedPreferencesEditor_(SharedPreferences sharedPreferences_) {
            super(sharedPreferences_);
        }

        public StringPrefEditorField<AppSharedPreferences_.AppSharedPreferencesEditor_> version() {
            // Key names must match the reader's keys above, or writes land in a different entry.
            return stringField("version");
        }

        public StringPrefEditorField<AppSharedPreferences_.AppSharedPreferencesEditor_> lastInAppVersion() {
            return stringField("lastInAppVersion");
        }

    }

}
