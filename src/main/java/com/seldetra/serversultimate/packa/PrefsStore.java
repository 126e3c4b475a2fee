/*
 * Wraps the app-private "myPrefs" SharedPreferences file, reading string values by key and writing
 * them synchronously.
 */
package com.seldetra.serversultimate.packa;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefsStore {
    SharedPreferences prefs;
    public PrefsStore(Context c){
        prefs = c.getSharedPreferences(
                "myPrefs", Context.MODE_PRIVATE);
    }
    public String getValue(String key, String def){
        // Concatenating with "" turns a null stored or default value into the text "null".
        return ""+prefs.getString(key, def);
    }
    public void setValue(String key, String value){
        SharedPreferences.Editor e = prefs.edit();
        e.putString(key, value);
        e.commit();
    }
}
