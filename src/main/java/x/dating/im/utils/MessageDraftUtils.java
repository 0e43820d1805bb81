/*
 * Keeps message drafts in a private SharedPreferences file, storing each one under keyPrefix
 * followed by the caller's key. store, fetch and remove all build the same prefixed key, so a
 * draft written by store is read back and deleted under the same name. clear wipes every entry in
 * the file. Writes use commit, which saves synchronously before returning.
 */
package x.dating.im.utils;

import android.content.Context;
import android.content.SharedPreferences;

import x.dating.lib.app.XApp;

public class MessageDraftUtils {

    /**
     * Both fields are public and non-final, so changing them at runtime sends every later read and
     * write to another file or key namespace.
     */
    public static String fileName = "millionairematch_message_draft";
    public static String keyPrefix = "message";

    public static void store(String key, String draft){
        SharedPreferences preferences = XApp.getInstance().getSharedPreferences(fileName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(keyPrefix + key, draft);
        editor.commit();
    }

    public static String fetch(String key){

        // Only fetch checks for a null key. It answers with an empty string, which is also what it
        // returns when no draft is stored for the key.
        if(key == null){
            return "";
        }

        SharedPreferences preferences = XApp.getInstance().getSharedPreferences(fileName, Context.MODE_PRIVATE);
        return preferences.getString(keyPrefix + key, "");
    }

    public static void remove(String key){
        SharedPreferences preferences = XApp.getInstance().getSharedPreferences(fileName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.remove(keyPrefix + key);
        editor.commit();
    }

    public static void clear(){
        SharedPreferences preferences = XApp.getInstance().getSharedPreferences(fileName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.clear();
        editor.commit();
    }
}
