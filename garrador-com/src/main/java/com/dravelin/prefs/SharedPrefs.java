/*
 * Holds two public angle fields that the face-quality code fills in. It also writes single
 * key/value pairs to the app's private "share_data" preferences. saveToPrefs picks the typed put
 * method from the value's runtime class and stores any other type as its toString text. The nested
 * helper looks up Editor.apply once by reflection. It uses apply when present and commit
 * otherwise.
 */
package com.dravelin.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class SharedPrefs {
	public float angleX;
	public float angleY;
	
	public static void saveToPrefs(Context context, String key, Object value) {
		SharedPreferences settings = context.getSharedPreferences("share_data", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();

        // A null value matches no branch and reaches value.toString(), which throws
        // NullPointerException.
        if(value instanceof String) {
        	editor.putString(key, (String)value);
        } else if(value instanceof Integer) {
        	editor.putInt(key, ((Integer)value).intValue());
        } else if(value instanceof Boolean) {
        	editor.putBoolean(key, ((Boolean)value).booleanValue());
        } else if(value instanceof Float) {
        	editor.putFloat(key, ((Float)value).floatValue());
        } else if(value instanceof Long) {
        	editor.putLong(key, ((Long)value).longValue());
        } else {
        	// E.g. a Double 1.5 is stored as the string "1.5" and must be read back with
        	// getString.
        	editor.putString(key, value.toString());
        }
        EditorCompat.applyEditor(editor);
	}
	
	/* Uses Editor.apply() when available, otherwise falls back to commit() */
	static final class EditorCompat {
	    /**
	     * Resolved once when the class initializes; null means the platform's Editor has no apply
	     * method.
	     */
	    private static final Method applyMethod = findApplyMethod();

	    private static Method findApplyMethod() {
	        try {
	            Class<SharedPreferences.Editor> cls = SharedPreferences.Editor.class;
	            return cls.getMethod("apply");
	        } catch (NoSuchMethodException unused) {
	        }
	        return null;
	    }

	    public static void applyEditor(SharedPreferences.Editor editor) {
	        try {
	            if (applyMethod != null)
	            {
	            	applyMethod.invoke(editor);
	                return;
	            }
	        }
	        catch (IllegalArgumentException unused) {
	        }
	        catch (IllegalAccessException unused) {
	        }
	        catch (InvocationTargetException unused) {
	        }
	        // Reached when apply is missing or its invocation throws one of the caught exceptions,
	        // so the edit is still written, this time synchronously.
	        editor.commit();
	    }
	}
}
