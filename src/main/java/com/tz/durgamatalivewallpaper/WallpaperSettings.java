package com.tz.durgamatalivewallpaper;

import android.os.Bundle;
import android.preference.PreferenceActivity;

// The wallpaper's settings screen, opened from the wallpaper picker: the frame interval that
// WallpaperMove reads from the default SharedPreferences under "listPref".
public class WallpaperSettings extends PreferenceActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.settings);
	}
}
