package com.common.data;

import android.content.Context;

import util.AppContext;

/**
 * The services' and views' name for the desk app's settings (com.weather.data.PrefStore).
 */
public class PrefStore extends com.weather.data.PrefStore {
    public PrefStore(Context context) {
        super(context);
    }

    public static PrefStore getInstance() {
        return new PrefStore(AppContext.getInstance().getContext());
    }
}
