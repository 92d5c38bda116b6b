/*
 * Wraps one named private SharedPreferences file with typed read and write overloads. One editor
 * is created in the constructor and reused for everything. Every write or remove commits at once,
 * so the value is stored before the call returns.
 */
package com.caltelin.tabgame.preferences;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.caltelin.tabgame.TabtourApp;

import java.util.Map;

public class PreferenceStorage {
  private SharedPreferences.Editor editor;
  private SharedPreferences prefs;
  private static final String LOG_TAG = PreferenceStorage.class.getName();

  public PreferenceStorage(Context ctx, String privateName) {

    // A null context falls back to the application context, so callers without an activity can
    // still open the store.
    if (ctx == null) {
      ctx = TabtourApp.getAppContext();
    }
    String message = String.format("creating new private pref %s store", privateName);
    Log.v(LOG_TAG, message);
    prefs = ctx.getSharedPreferences(privateName, Context.MODE_PRIVATE);
    editor = prefs.edit();
  }
  
  public void printPreferences() {
	  Log.v(LOG_TAG, "Prefs:");
	  if (prefs == null) {
		  return;
	  }
	  Map<String, ?> map = prefs.getAll();
	  for ( Map.Entry<String, ?> entry : map.entrySet()) {
		  String message = entry.getKey() + ":" + entry.getValue().toString();
		  Log.v(LOG_TAG, message);  
	  }
  }
  
  public SharedPreferences getPreferences() {
	  return prefs;
  }

  /**
   * Each read returns the default when the key is absent. Reading a key as a different type than
   * it was written with makes SharedPreferences throw ClassCastException.
   */
  public int readValue(String key, int dft) {
	  return prefs.getInt(key, dft);
  }

  public float readValue(String key, float dft) {
	  return prefs.getFloat(key, dft);
  }
	
  public String readValue(String key, String dft) {
	  return prefs.getString(key, dft);
  }
	
  public boolean readValue(String key, boolean dft) {
	  return prefs.getBoolean(key, dft);
  }
	
  public long readValue(String key, long dft) {
	  return prefs.getLong(key, dft);
  }

  public void write(String key, int val) {
    editor.putInt(key, val);
    commit();
  }
  
  public void write(String key, float val) {
	    editor.putFloat(key, val);
	    commit();
	  }
  
  public void write(String key, String val) {
    editor.putString(key, val);
    commit();
  }
  
  public void write(String key, boolean val) {
    editor.putBoolean(key, val);
    commit();
  }
  
  public void write(String key, long val) {
	    editor.putLong(key, val);
	    commit();
	  }
  
  public void remove(String key) {
  	editor.remove(key);
  	editor.commit();
  }

  
  /**
   * commit writes synchronously, and its boolean result is not checked.
   */
  private void commit() {
    editor.commit();
  }
}
