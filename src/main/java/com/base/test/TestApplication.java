/*
 * Application subclass that hands the application context to UnCaughtExceptionCatcher.getInstance
 * at process startup.
 */
package com.base.test;

import android.app.Application;

import com.base.debug.UnCaughtExceptionCatcher;

public class TestApplication extends Application {
  
  public void onCreate() {
    super.onCreate();
    UnCaughtExceptionCatcher.getInstance(getApplicationContext());
  }

}
