/*
 * Sets up the Android application: attachBaseContext installs MultiDex and initializes an SDK with
 * the base context, then onCreate initializes it again with the application and stores the
 * application in a static instance field.
 */
package com.pribenia.mergemonster;

import android.app.Application;
import android.content.Context;

import unnamed.SdkInitializer;

public class MainApp extends Application{
	static MainApp instance;
	
	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(base);
		android.support.multidex.MultiDex.install(this);
		SdkInitializer.init(base);
	}

	@Override
	public void onCreate() {

		super.onCreate();
		SdkInitializer.init(this, this);
		instance = this;
	}
}
