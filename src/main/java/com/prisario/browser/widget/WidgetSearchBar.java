/*
 * The provider for the search bar widget. Each refresh builds one fixed view with a tap action
 * from WidgetHelper, the URL hint text and the current search engine icon, then pushes it to every
 * id given. Refreshes run on a worker thread, and no state is kept between them.
 */
package com.prisario.browser.widget;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.os.Bundle;
import android.widget.RemoteViews;

import com.explore.web.browser.R;
import com.prisario.browser.activity.base.BaseWidget;

import helper.WidgetHelper;

import util.LogUtils;
import util.ThreadUtils;

import widgetdata.WidgetDataManager;

public class WidgetSearchBar extends BaseWidget {

    @Override
    protected boolean acceptExtras(Bundle extras) {
        // Accepts extras that carry an id array or that set the search-bar-changed flag.
        return extras.containsKey(AppWidgetManager.EXTRA_APPWIDGET_IDS) || extras.getBoolean("widget_key_search_bar_changed", false);
    }

    public void refreshWidgets(Context context, AppWidgetManager appWidgetManager, int[] ids) {
        // Nothing is built when there are no widget ids.
        if (ids == null || ids.length == 0) {
            return;
        }
        try {
            RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.widget_search_bar);
            remoteViews.setOnClickPendingIntent(R.id.layout_widget_search_bar, WidgetHelper.createSearchPendingIntent(context));
            remoteViews.setTextViewText(R.id.widget_search_bar_text, context.getString(R.string.main_url_hint));
            // The engine icon is re-read on each refresh, so a changed engine appears after the
            // next update.
            remoteViews.setImageViewResource(R.id.widget_search_bar_search_engine, WidgetHelper.getSearchEngineIcon());
            appWidgetManager.updateAppWidget(ids, remoteViews);
        } catch (Exception e) {
            LogUtils.error(logTag, e);
        }
    }

    @Override
    public void onEnabled(Context context) {
        super.onEnabled(context);
        WidgetDataManager.getInstance().setWidgetEnabled(true, false, false);
    }

    @Override
    public void onUpdate(final Context context, final AppWidgetManager appWidgetManager, final int[] appWidgetIds) {
        // The refresh runs through ThreadUtils rather than in the update callback itself.
        ThreadUtils.execute(new Runnable() {
            @Override
            public void run() {
                refreshWidgets(context, appWidgetManager, appWidgetIds);
            }
        });
    }
}
