/*
 * Stand-in for the AppMetrica analytics SDK, which is not rebuilt here: it sends nothing and
 * keeps the config and the application that it is handed, so that a start can be seen to have
 * activated it.
 */
package com.yandex.metrica;

import android.app.Application;
import android.content.Context;

public final class YandexMetrica {
    public static YandexMetricaConfig activatedConfig;
    public static Application autoTrackedApplication;

    private YandexMetrica() {
    }

    /**
     * Unlike the AppMetrica SDK, which starts reporting here, this stub ignores the context and
     * sends nothing.
     */
    public static void activate(Context context, YandexMetricaConfig config) {
        activatedConfig = config;
    }

    public static void enableActivityAutoTracking(Application application) {
        autoTrackedApplication = application;
    }
}
