/*
 * Home-screen widget provider that logs its lifecycle callbacks and the action of every broadcast
 * it receives, passing each to the AppWidgetProvider base, and on update applies the appwidget
 * layout to the given widget ids.
 */
package com.base.test;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import com.base.log.BaseLog;

public class TestAppWidget extends AppWidgetProvider {
  
  
  public void onDeleted(Context context, int[]appWidgetIds) {
    super.onDeleted(context, appWidgetIds);
  }
  
  public void onDisabled(Context context){
    BaseLog.print("widget onDisabled");
    super.onDisabled(context);
  }
  
  public void onEnabled(Context context){
    super.onEnabled(context);
    BaseLog.print("widget onEnabled");
  }
  
  public void onReceive(Context context,Intent intent){
    BaseLog.print("widget receive = " + intent.getAction());
    // The base onReceive dispatches the broadcast to onUpdate, onEnabled, onDisabled or onDeleted,
    // so dropping this call would stop those callbacks from running.
    super.onReceive(context, intent);
  }
  
  public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[]appWidgetIds){
    BaseLog.print("widget updata");
    appWidgetManager.updateAppWidget(appWidgetIds, new RemoteViews(context
        .getPackageName(), R.layout.appwidget));
  }
 
}
