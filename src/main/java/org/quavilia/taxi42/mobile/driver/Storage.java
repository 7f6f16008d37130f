/*
 * Wraps one private SharedPreferences file holding string, boolean and float values. Every getter
 * returns null and every setter does nothing for a null or empty key, and a setter given a null
 * value removes the key. Writes go through one cached editor and are committed with apply at the
 * end of each setter. close drops the cached preferences and editor, so the next call fetches them
 * again.
 */
package org.quavilia.taxi42.mobile.driver;

import android.content.Context;
import android.content.SharedPreferences;

public class Storage
{
    private static final String PREFS_NAME = "Driver42a";

    private Context context;

    private SharedPreferences preferences;
    private SharedPreferences.Editor editor;

    public Storage(Context context)
    {
        this.context = context;
    }

    public String getString(String key, String defValue)
    {
        if(key == null || key.isEmpty())
        {
            return null;
        }

        // Fetches the preferences directly rather than through the cached field.
        SharedPreferences preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        return preferences.getString(key, defValue);
    }

    public void putString(String key, String value)
    {
        if(key == null || key.isEmpty())
        {
            return;
        }

        try
        {
            if (value == null)
            {
                editor().remove(key);
            } else
            {
                editor().putString(key, value);
            }
        }
        finally
        {
            // Placed in finally, so whatever was already staged on the shared editor is still
            // applied if the put or remove throws.
            editor().apply();
        }
    }

    public Boolean getBoolean(String key, Boolean defValue)
    {
        if(key == null || key.isEmpty())
        {
            return null;
        }

        return preferences().getBoolean(key, defValue);
    }

    public void putBoolean(String key, Boolean value)
    {
        if(key == null || key.isEmpty())
        {
            return;
        }

        try
        {
            if (value == null)
            {
                editor().remove(key);
            } else
            {
                editor().putBoolean(key, value);
            }
        }
        finally
        {
            editor().apply();
        }
    }

    public Float getFloat(String key, Float defValue)
    {
        if(key == null || key.isEmpty())
        {
            return null;
        }

        return preferences().getFloat(key, defValue);
    }

    public void putFloat(String key, Float value)
    {
        if(key == null || key.isEmpty())
        {
            return;
        }

        try
        {
            if (value == null)
            {
                editor().remove(key);
            } else
            {
                editor().putFloat(key, value);
            }
        }
        finally
        {
            editor().apply();
        }
    }

    private SharedPreferences preferences()
    {
        if(preferences == null)
        {
            preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        }

        return preferences;
    }

    /**
     * One editor is shared by all setters, so changes staged by one call are applied by that same
     * apply.
     */
    private SharedPreferences.Editor editor()
    {
        if(editor == null)
        {
            editor = preferences().edit();
        }

        return editor;
    }

    /**
     * Only drops the cached references; writes already handed to apply are not affected.
     */
    public void close()
    {
        if(editor != null)
        {
            editor = null;
        }

        if(preferences != null)
        {
            preferences = null;
        }
    }
}
