/*
 * Keeps app settings in a string-keyed Hashtable, stored as one serialized string in a private
 * SharedPreferences file. The single instance is built lazily from the first Context. The
 * constructor reads build flags from resources, loads the table and fills in missing defaults.
 * Callers edit dict directly and call save to persist it.
 */
package com.jalreza.android.schedule.data;

import android.content.Context;
import android.content.SharedPreferences;

import com.jalreza.android.schedulelib.R;

import java.util.Hashtable;

public class Settings
{

	/**
	 * Stays set until clearInstance, so later contexts passed to getInstance are ignored.
	 */
	private static Settings instance;
	private Context context;
	
	private static final String SHARED_PREFS_FILE = "PREFS_SETTINGS_INTERNAL";
	private static final String SHARED_PREFS_DICT = "DICT";
	
	/**
	 * Static, but every constructor run overwrites it from resources.
	 */
	private static boolean IS_PRO_VERSION = false;
	private static int MARKET_VERSION = 0;
	
	public Hashtable<String,Object> dict;

	public static Settings getInstance(Context context) 
	{  
		if (instance == null) 
		{     
			instance = new Settings(context);    
		}
		return instance; 
	}
	
	public static void clearInstance()
	{
	    instance = null;
	}
	
	public boolean containsKey(String key)
	{
		return dict.containsKey(key);
	}
	
	public Object getObject(String key)
	{
		Object ret = null;
		if(dict.containsKey(key))
		{
			ret = dict.get(key);
		}
		return ret;
	}
	
	/**
	 * The default applies only when the key is absent, and a Hashtable cannot hold null values.
	 */
	public Object getObject(String key, Object defaultValue)
	{
		Object ret = null;
		if(dict.containsKey(key))
		{
			ret = dict.get(key);
		}
		else
		{
			ret = defaultValue;
		}
		return ret;
	}

	private Settings(Context context)
	{
		this.context = context;		
		IS_PRO_VERSION = context.getResources().getBoolean(R.bool.is_pro_version);
		MARKET_VERSION = context.getResources().getInteger(R.integer.market_version);
		readSettings();
		setDefaults();
	}
	
	@SuppressWarnings("unchecked")
	private void readSettings()
	{		
		dict = new Hashtable<String, Object>();
		SharedPreferences prefs = context.getSharedPreferences(SHARED_PREFS_FILE, 0);
		try
		{
			// On a first run the fallback is a serialized empty table. If anything fails, dict
			// keeps the empty table created above.
			dict = (Hashtable<String, Object>)ObjectSerializer.deserialize(
					prefs.getString(SHARED_PREFS_DICT, ObjectSerializer.serialize(new Hashtable<String, Object>())));
		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	public void save()
	{
		SharedPreferences prefs = context.getSharedPreferences(SHARED_PREFS_FILE, 0);
		SharedPreferences.Editor editor = prefs.edit();
		try
		{
			editor.putString(SHARED_PREFS_DICT, ObjectSerializer.serialize(dict));
			// commit writes synchronously, and every save rewrites the whole table.
			editor.commit();
		} catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}
	
	@Override
    public String toString()
	{
		String ret = "Settings:\n";
		ret += dict.toString();
		return ret;
	}
	
	/**
	 * Adds each missing key with its default and saves straight away, so keys already stored keep
	 * their values.
	 */
	private void setDefaults()
	{
		if(!containsKey("google_autoupload"))
		{
			dict.put("google_autoupload", false);
			save();
		}
		
		if(!containsKey("notification_advance_time"))
		{
			dict.put("notification_advance_time", 0);
			save();
		}

		if(!containsKey("notification_alert"))
		{
			dict.put("notification_alert", true);
			save();
		}
		
		if(!containsKey("market_version"))
		{
			dict.put("market_version", MARKET_VERSION);
			save();
		}
		
		// In a pro build the flag is forced to true when it is absent or false, and the cast
		// expects a stored Boolean.
		if(IS_PRO_VERSION && (!containsKey("UPGRADED_TO_PRO") || !(Boolean)getObject("UPGRADED_TO_PRO")))
		{
			dict.put("UPGRADED_TO_PRO", true);
			save();
		}
		
		if(!containsKey("notification_alert"))
		{
			dict.put("notification_alert", true);
			save();
		}
		
	}
	
}
