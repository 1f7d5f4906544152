/*
 * Base app-widget provider that makes update broadcasts carry a list of widget ids, so the
 * standard AppWidgetProvider dispatch reaches onUpdate. The ids of every widget bound to the
 * running subclass are looked up on first need and cached per instance. Subclasses can reject an
 * update through acceptExtras. A change of widget options is turned into an update of that one
 * widget.
 */
package com.prisario.browser.activity.base;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import util.LogUtils;

public class BaseWidget extends AppWidgetProvider {

    /**
     * Null until first needed, and still null after a failed lookup, so the next call tries again.
     * Once loaded, it is kept for the life of the instance.
     */
    private int[] appWidgetIds;
    /**
     * Uses the runtime subclass name, so log lines show which widget wrote them.
     */
    protected final String logTag = getClass().getSimpleName();

    private int[] getAppWidgetIds(Context context) {
        if (appWidgetIds == null) {
            loadAppWidgetIds(context);
        }
        return appWidgetIds;
    }

    /**
     * getClass() names the concrete subclass, so only that subclass's widgets are counted. A null
     * result becomes an empty array; an exception is logged and the field is left unchanged.
     */
    private void loadAppWidgetIds(Context context) {
        try {
            this.appWidgetIds = AppWidgetManager.getInstance(context)
                    .getAppWidgetIds(new ComponentName(context, getClass()));
            if (this.appWidgetIds == null) {
                appWidgetIds = new int[0];
            }
        } catch (Exception e) {
            LogUtils.logError(logTag, e);
        }
    }

    /**
     * Hook for subclasses: returning false drops the update broadcast before the superclass sees
     * it. It is consulted only when the intent already has extras.
     */
    protected boolean acceptExtras(Bundle bundle) {
        return true;
    }

    @Override
    public void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        // Reuses the update path for just this one widget id.
        onUpdate(context, appWidgetManager, new int[]{appWidgetId});
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
    }

    @Override
    public void onDisabled(Context context) {
        super.onDisabled(context);
    }

    @Override
    public void onEnabled(Context context) {
        super.onEnabled(context);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (AppWidgetManager.ACTION_APPWIDGET_UPDATE.equals(action)) {
            Bundle extras = intent.getExtras();
            if (extras != null) {
                if (!acceptExtras(extras)) {
                    return;
                }
                // An id list supplied by the sender is kept. Only a missing list is filled with
                // the cached ids of all this provider's widgets.
                if (extras.getIntArray(AppWidgetManager.EXTRA_APPWIDGET_IDS) == null) {
                    extras.putIntArray(AppWidgetManager.EXTRA_APPWIDGET_IDS, getAppWidgetIds(context));
                    intent.putExtras(extras);
                }
            } else {
                // With no extras at all, acceptExtras is not consulted, and a fresh Bundle carries
                // the ids.
                extras = new Bundle();
                extras.putIntArray(AppWidgetManager.EXTRA_APPWIDGET_IDS, getAppWidgetIds(context));
                intent.putExtras(extras);
            }
        }
        super.onReceive(context, intent);
    }

    @Override
    public void onRestored(Context context, int[] oldWidgetIds, int[] newWidgetIds) {
        super.onRestored(context, oldWidgetIds, newWidgetIds);
    }
}
