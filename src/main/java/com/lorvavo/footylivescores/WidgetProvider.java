/*
 * Starts WidgetUpdateService on every widget update and passes all the ids it was given in
 * EXTRA_APPWIDGET_IDS; the provider draws nothing itself.
 */
package com.lorvavo.footylivescores;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;

/**
 * The home-screen widget: each update hands its ids to WidgetUpdateService, which shows the
 * favourite matches.
 */
public class WidgetProvider extends AppWidgetProvider {

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		Intent intent = new Intent(context, WidgetUpdateService.class);
		intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, appWidgetIds);
		context.startService(intent);
	}
}
