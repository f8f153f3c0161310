/*
 * Wraps one private SharedPreferences file, named by the APP_PREFS string resource, behind a
 * single shared instance. Each save method opens an editor, writes one typed value and commits it
 * at once. Each getter returns the stored value when the key exists. Otherwise it falls back to a
 * string resource whose resource name equals the key, parsed to the requested type, and returns
 * the caller's default (or null for strings) when neither yields a value. The encode pair stores
 * strings through BZNetwork with a fixed key and reads them back through the matching decode call.
 */
package com.dallario.show.muse.main;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.beyondz.android.library.BZNetwork;
import com.dallario.show.muse.R;

public final class PreferenceUtils { 
    
    /**
     * Created lazily by getInstance and then reused, so every caller shares one preferences
     * handle.
     */
    private static PreferenceUtils sPrefenceUtils = null;
    
    // Define a secret key for your application
    private final static String PREFERENCE_MANAGER_SCRET_KEY  = "PREFERENCE_SECRET_KEY_PLACEHOLDER";
    
    
    public static PreferenceUtils getInstance(Context context){
        if(sPrefenceUtils != null){
            return sPrefenceUtils;
        }else{
            // Using the application context keeps the cached instance from holding on to whichever
            // Activity first asked for it.
            sPrefenceUtils = new PreferenceUtils(context.getApplicationContext());
            return sPrefenceUtils;
        }
    }
    
    private static final String DEBUG_TAG = "PreferenceUtils";
      
    private Context mContext;
    private SharedPreferences mPreferences;

    
    /**
     * The Constructor will initialise the mPreference variable.
     *
     * @param context Application context
     */
    private PreferenceUtils(Context context) {
        Log.d(DEBUG_TAG, "Init: " + context);
        
        this.mContext = context;
        String prefName = mContext.getString(R.string.APP_PREFS);        
        // MODE_PRIVATE limits the file to this app's own user ID.
        mPreferences = mContext.getSharedPreferences(prefName, Context.MODE_PRIVATE);
        
    }

    
   public void saveValueForKey(String key, String value) {
        final SharedPreferences.Editor editor = mPreferences.edit();
        // Keep the key and value to key-value store.
        editor.putString(key, value);
        // commit persists the change synchronously before returning, so the value is on storage
        // once this method ends.
        editor.commit();
    }
   
   public void saveValueForKey(String key, int value) {
        final SharedPreferences.Editor editor = mPreferences.edit();
        // Keep the key and value to key-value store.
        editor.putInt(key, value);
        editor.commit();
    }
   
   
   public void saveValueForKey(String key, float value) {
       final SharedPreferences.Editor editor = mPreferences.edit();
       // Keep the key and value to key-value store.
       editor.putFloat(key, value);
       editor.commit();
   }
   
   
   public void saveValueForKey(String key, long value) {
       final SharedPreferences.Editor editor = mPreferences.edit();
       // Keep the key and value to key-value store.
       editor.putLong(key, value);
       editor.commit();
   }
   
   public void saveValueForKey(String key, boolean value) {
       final SharedPreferences.Editor editor = mPreferences.edit();
       // Keep the key and value to key-value store.
       editor.putBoolean(key, value);
       editor.commit();
   }
   
   public void saveEncodeValueForKey(String key, String value) {
       
       // The stored string is the output of encodeStringWithKey2, so it must be read back with
       // getEncodeStringValue; getStringValue would return the encoded form unchanged.
       String encodeValue = BZNetwork.encodeStringWithKey2(value, PREFERENCE_MANAGER_SCRET_KEY);

       final SharedPreferences.Editor editor = mPreferences.edit();
       // Keep the key and encoded_value to key-value store.
       editor.putString(key, encodeValue);
       editor.commit();
   }
   
   public String getStringValue(String key) {
       
       String value = mPreferences.getString(key, null);
       
       // Presence is tested with contains rather than a null result, so a stored value always wins
       // over the resource fallback.
       if(mPreferences.contains(key)){
           value = mPreferences.getString(key, null);
       }else{
           try{
               //Set default to resources
               int resourcedID = mContext.getResources().getIdentifier(key, "string", mContext.getPackageName());
               value = mContext.getString(resourcedID);   
           }catch(Exception e){
               Log.d(DEBUG_TAG, "Resources Key [" + key + "] not found!");    
           }
       }
       
       return value;
   }
   
   public int getIntValue(String key, int defaultValue) {
       
       int value = defaultValue;
       if(mPreferences.contains(key)){
           value = mPreferences.getInt(key, defaultValue);
       }else{
           try{
               //Set default to resources
               int resourcedID = mContext.getResources().getIdentifier(key, "string", mContext.getPackageName());
               String strValue = mContext.getString(resourcedID);
               // Example: a resource holding "12" parses to 12, while one holding "abc" throws
               // NumberFormatException, is caught, and the defaultValue is returned.
               value = Integer.parseInt(strValue);
           }catch(Exception e){
               Log.d(DEBUG_TAG, "Resources Key [" + key + "] not found!");
           }
       }
       
       return value;
   }
   
   public float getFloatValue(String key, float defaultValue) {
       
       float value = defaultValue;
       if(mPreferences.contains(key)){
           // The key must have been saved with the float overload; a value of another type makes
           // getFloat throw ClassCastException, which lies outside the try and reaches the caller.
           value = mPreferences.getFloat(key, defaultValue);
       }else{
           try{
               //Set default to resources
               int resourcedID = mContext.getResources().getIdentifier(key, "string", mContext.getPackageName());
               String strValue = mContext.getString(resourcedID);
               value = Float.parseFloat(strValue);
           }catch(Exception e){
               Log.d(DEBUG_TAG, "Resources Key [" + key + "] not found!");
           }
       }
       
       return value;
   }

   
   public long getLongValue(String key, long defaultValue) {
       
       long value = defaultValue;
       if(mPreferences.contains(key)){
           value = mPreferences.getLong(key, defaultValue);
       }else{
           try{
               //Set default to resources
               int resourcedID = mContext.getResources().getIdentifier(key, "string", mContext.getPackageName());
               String strValue = mContext.getString(resourcedID);
               // Long.parseLong accepts no type suffix, so a resource such as "500L" fails to
               // parse and the default is kept.
               value = Long.parseLong(strValue);
           }catch(Exception e){
               Log.d(DEBUG_TAG, "Resources Key [" + key + "] not found!");
           }
       }
       
       return value;
   }

   public boolean getBooleanValue(String key, boolean defaultValue) {
       boolean value = defaultValue;
       if(mPreferences.contains(key)){
           value = mPreferences.getBoolean(key, defaultValue);
       }else{
           try{
               //Set default to resources
               int resourcedID = mContext.getResources().getIdentifier(key, "string", mContext.getPackageName());
               String strValue = mContext.getString(resourcedID);
               // parseBoolean never throws: "true" in any letter case gives true and any other
               // text, such as "yes", gives false, so a found resource never yields defaultValue.
               value = Boolean.parseBoolean(strValue);
           }catch(Exception e){
              Log.d(DEBUG_TAG, "Resources Key [" + key + "] not found!");
           }
       }
       return value;
   }
   
   public String getEncodeStringValue(String key) {
         
         String value = mPreferences.getString(key, null);
         String decodeValue;
         
         if(mPreferences.contains(key)){
             String encodeValue = mPreferences.getString(key, null);
             
             // Only values that came from the store are decoded, so they must have been written by
             // saveEncodeValueForKey with the same key constant.
             decodeValue = BZNetwork.decodeStringWithKey2(encodeValue, PREFERENCE_MANAGER_SCRET_KEY);
             
         }else{
             try{
                 //Set default to resources
                 int resourcedID = mContext.getResources().getIdentifier(key, "string", mContext.getPackageName());
                 value = mContext.getString(resourcedID);    
             }catch(Exception e){
                 Log.d(DEBUG_TAG, "Resources Key [" + key + "] not found!");
             }
             // Resource fallbacks are returned as written, without decoding, and null when no
             // matching resource exists.
             decodeValue = value;
         }
         
         return decodeValue;
   }
}
