/*
 * Settings screen for the performance level and resolution scale, stored in shared preferences
 * under "cur_performance" and "cur_resolution_scale". onCreate loads the preference layout,
 * switches the performance list entries when the maximum level is 3, then loads the saved values
 * into both lists. The resolution list is shown only for performance level 2 or above; below that
 * it is forced to "1.0" and removed. Raising the performance level asks for confirmation, and
 * Cancel restores the previous value. Values are saved and sent to native code only when Back is
 * pressed.
 */
package com.fenvera.ue3game;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;

public class UE3JavaPreferences extends PreferenceActivity
{
   private SharedPreferences Preferences;		  
   private ListPreference performancePreference;
   private ListPreference resolutionPreference;
   private PreferenceScreen preferenceScreen;
   private String oldPerformanceValue;
   /**
    * Tracks whether the resolution list is currently on the screen, so it is added or removed only
    * when the level crosses 2.
    */
   private boolean bIsResolutionSelectable;
   
   private void ReinitializeMenuSettingsValues()
   {
	   int performance = Preferences.getInt("cur_performance", 0);
	   float resolutionScale = Preferences.getFloat("cur_resolution_scale", 1.0f);
	   performancePreference.setValue(Integer.toString(performance));
	   resolutionPreference.setValue(Float.toString(resolutionScale));
	   // Example: saved performance 1 with scale 0.75 resets the list to "1.0" and hides it;
	   // storage keeps 0.75 until onBackPressed writes 1.0.
	   if( performance < 2 )
	   {
		   resolutionPreference.setValue("1.0");
		   preferenceScreen.removePreference(resolutionPreference);
		   bIsResolutionSelectable = false;
	   }
	   else
	   {
		   bIsResolutionSelectable = true;
	   }
	   
   }
   
   public void UpdateResolutionOptions(int newValue)
   {
	   // Example: going from 3 to 1 hides the list, from 1 to 2 re-adds it, and from 2 to 3
	   // changes nothing.
	   if( bIsResolutionSelectable && newValue < 2 )
	   {
		   resolutionPreference.setValue("1.0");
		   preferenceScreen.removePreference(resolutionPreference);
		   bIsResolutionSelectable = false;
	   }
	   else if( !bIsResolutionSelectable && newValue >= 2 )
	   {
		   preferenceScreen.addPreference(resolutionPreference);
		   bIsResolutionSelectable = true;
	   }
   }
   
   @Override
   public void onBackPressed ()
   {
	   SharedPreferences.Editor editor = Preferences.edit();
	   // Both list values are parsed as numbers, so every entry value in the lists must be numeric
	   // text.
	   int performance = Integer.parseInt(performancePreference.getValue());
	   float resolutionScale = Float.parseFloat(resolutionPreference.getValue());
	   editor.putInt("cur_performance", performance);
	   editor.putFloat("cur_resolution_scale", resolutionScale);
	   // commit writes synchronously, so the values are stored before native code is told about
	   // them.
	   editor.commit();
	   UE3JavaApp.NativeCallback_UpdatePerformanceSettings(performance, resolutionScale);
	   super.onBackPressed();
   }
   
   @Override
   protected void onCreate(Bundle savedInstanceState)
   {            
      super.onCreate(savedInstanceState);
      addPreferencesFromResource(R.xml.preferences);
      setContentView(R.layout.preferencelayout);
      performancePreference = (ListPreference) findPreference(getString(R.string.PerformancePref_Key));
      resolutionPreference = (ListPreference) findPreference(getString(R.string.ResolutionPref_Key));
      preferenceScreen = (PreferenceScreen) findPreference("screen_key");
	   
	  if( UE3JavaApp.MaxPerformanceLevel == 3 )	
	  {
		  performancePreference.setEntries(R.array.performance_entries_3);
		  performancePreference.setEntryValues(R.array.performance_values_3);
	  }
	  
      // Must be assigned before ReinitializeMenuSettingsValues, which reads from it.
      Preferences = getApplicationContext().getSharedPreferences(getPackageName(), MODE_PRIVATE);
      ReinitializeMenuSettingsValues();
      final UE3JavaPreferences owningActivity = this;
      performancePreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener()
      {
    	  @Override
    	  public boolean onPreferenceChange(Preference preference, Object newValue )
    	  {
    		  final int newValueAsInt = Integer.parseInt(newValue.toString());
    		  // The listener runs before the new value is stored, so getValue still returns the
    		  // old level here; only increases show the warning.
    		  if( newValueAsInt > Integer.parseInt(performancePreference.getValue()) )
    		  {
	    		  // Saved so that Cancel can restore it.
	    		  oldPerformanceValue = performancePreference.getValue();
				  new AlertDialog.Builder(owningActivity)
		    		    .setMessage("Increasing quality setting may impact application performance.")
		    		    .setTitle("WARNING")
		    		    .setPositiveButton("Ok", new DialogInterface.OnClickListener() 
		    		    {					@Override
		    				public void onClick(DialogInterface dialog, int which)
		    			{
		    					owningActivity.UpdateResolutionOptions(newValueAsInt);
		    				}
		    			})
		    		    .setNegativeButton("Cancel", new DialogInterface.OnClickListener()
		    		    {
		    				public void onClick(DialogInterface dialog, int which)
		    			{
		    					owningActivity.onDialogNegativeClick ();
		    				}
		    			})
		    		    .setOnCancelListener(new DialogInterface.OnCancelListener()
		    		    {
							@Override
							public void onCancel(DialogInterface dialog)
							{
								owningActivity.onDialogNegativeClick();
								
							}
		    		    })
		    		    .show();
	      }
	      else
    	  {
    		  UpdateResolutionOptions(newValueAsInt);
    	  }
    	  // Returning true stores the new value right away, even while the dialog is open; Cancel
    	  // later overwrites it with oldPerformanceValue.
    	  return true;
      }
      });//End onPreferenceChangeListener
   }
   
   public void onDialogNegativeClick()
   {
		  // The resolution options need no update, because UpdateResolutionOptions was never
		  // called for the rejected value.
		  performancePreference.setValue(oldPerformanceValue);
   }
}
