/*
 * Shows the app's preference screen plus two buttons that open colour pickers for the background
 * and text colours. A preference listener reacts to two keys. A new "ColorScheme" resolves that
 * scheme's colours into FolkApplication's static fields and the cl_bkg/cl_txt preferences, and
 * switching "Service" on starts FolkService. The static context is set in onCreate and used by the
 * listener and the colour dialogs, so they depend on onCreate having run first.
 */
package com.elleria.folk;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;

import yuku.ambilwarna.AmbilWarnaDialog;

public class PrefencesActivity extends PreferenceActivity implements View.OnClickListener
{
	/**
	 * Holds the most recently opened colour dialog.
	 */
	AmbilWarnaDialog dialog;
	/**
	 * Set in onCreate and cleared when that activity is destroyed; the listener and the colour
	 * dialogs use it to reach preferences and to start FolkService.
	 */
	static Context context;
    /**
     * Kept in a field because SharedPreferences holds its listeners only weakly, so a listener
     * created inline could be collected and stop firing.
     */
    SharedPreferences.OnSharedPreferenceChangeListener spChanged = new
            SharedPreferences.OnSharedPreferenceChangeListener() {
        public void onSharedPreferenceChanged(
                SharedPreferences prefs, String key) 
        {
        	if(key.equals("ColorScheme"))
        	{
                String CS = prefs.getString("ColorScheme","0");
                int ColorScheme=0;
                try
                {
                	ColorScheme=Integer.parseInt(CS);
                } catch(NumberFormatException e) {}
                // The scheme number indexes FolkApplication's resource arrays, and a non-numeric
                // value falls back to scheme 0.
                FolkApplication.cl_bkg = getResources().getColor(FolkApplication.cs_bkg[ColorScheme]);
                FolkApplication.cl_txt = getResources().getColor(FolkApplication.cs_txt[ColorScheme]);
                SharedPreferences.Editor editor = prefs.edit();
    	 		// These writes fire the listener again with the keys cl_bkg and cl_txt, which
    	 		// match neither branch, so no loop follows.
    	 		editor.putInt("cl_bkg",FolkApplication.cl_bkg);
    	 		editor.putInt("cl_txt",FolkApplication.cl_txt);
    	 		editor.commit();
        	}
           if(key.equals("Service"))
           {
        	   boolean Service = prefs.getBoolean("Service", false);
               // Turning the option off does nothing here; FolkService reads the preference on its
               // next check and stops itself.
               if(Service) 
            	   PrefencesActivity.context.startService(new Intent(PrefencesActivity.context, FolkService.class));
           }
        }
    };
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    addPreferencesFromResource(R.xml.preferences);
	    setContentView(R.layout.pref);
	    Button ButtonBackGround = (Button) findViewById(R.id.bnBackGround);
	    ButtonBackGround.setOnClickListener(this);
	    Button ButtonForeGround = (Button) findViewById(R.id.bnForeGround);
	    ButtonForeGround.setOnClickListener(this);
	    PrefencesActivity.context = this;
	    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
	    prefs.registerOnSharedPreferenceChangeListener(spChanged);
	}

	@Override
	protected void onDestroy() {
	    super.onDestroy();
	    PreferenceManager.getDefaultSharedPreferences(this).unregisterOnSharedPreferenceChangeListener(spChanged);
	    // The field is cleared only if it still points to this instance, so a newer instance's
	    // context is left in place.
	    if (PrefencesActivity.context == this) PrefencesActivity.context = null;
	}

	@Override
	public void onClick(View v) 
	{
		int currentColor;
		  switch(v.getId()){
		    case R.id.bnBackGround:
		    	// The picker starts at the current colour, and cancelling leaves both the static
		    	// field and the preference unchanged.
		    	currentColor = FolkApplication.cl_bkg;
		    	dialog = new AmbilWarnaDialog(this, currentColor, new AmbilWarnaDialog.OnAmbilWarnaListener() 
		    	{
		          @Override
		          public void onCancel(AmbilWarnaDialog dialog) {
		          }

		          @Override
		          public void onOk(AmbilWarnaDialog dialog, int color) 
		          {
		                  // Updates the in-memory colour at once and stores it under cl_bkg, the
		                  // key FolkService also reads and writes back.
		                  FolkApplication.cl_bkg = color;
		                  SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		                  SharedPreferences.Editor editor = prefs.edit();
		    	 		  editor.putInt("cl_bkg",color);
		    	 		  editor.commit();
		          }
		        });
		          dialog.show();
		  
		        break;
		      case R.id.bnForeGround:
			    	currentColor = FolkApplication.cl_txt;
			    	dialog = new AmbilWarnaDialog(this, currentColor, new AmbilWarnaDialog.OnAmbilWarnaListener() 
			    	{
			          @Override
			          public void onCancel(AmbilWarnaDialog dialog) {
			          }
			          @Override
			          public void onOk(AmbilWarnaDialog dialog, int color) 
			          {
			                  // Works like the background picker, but for the text colour under
			                  // cl_txt.
			                  FolkApplication.cl_txt = color;
			                  SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
			    	 		  SharedPreferences.Editor editor = prefs.edit();
			    	 		  editor.putInt("cl_txt",color);
			    	 		  editor.commit();
			          }
			        });
			          dialog.show();
			          break;
		    }
		
	}

}
