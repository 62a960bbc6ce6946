/*
 * Starts the app's launcher activity under Robolectric and checks what a start leaves behind: the
 * WebView's settings, client and loaded page, the analytics activation recorded by the
 * application, the repeating reminder alarm and the notification its receiver posts, the two-press
 * exit and the client's URL handling. Each test gets its own activity from launch(), which takes
 * the class from the manifest, so the tests also require the manifest's launcher to be
 * MainActivity or a subclass. Network state is set on the shadowed ConnectivityManager before
 * launch, because the page is chosen while the activity starts.
 */
package org.galvolio.slots;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;

import com.yandex.metrica.YandexMetrica;

import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /** Starts the activity that the manifest names as the launcher, as the host does. */
    private static MainActivity launch() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The package manager resolves the launcher activity declared in the manifest; it returns
        // null when none is declared.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // asSubclass throws ClassCastException if the launcher class is not a MainActivity.
        Class<? extends MainActivity> activityClass =
                Class.forName(intent.getComponent().getClassName()).asSubclass(MainActivity.class);
        // setup() drives create, start, postCreate, resume and visible, so all that those
        // lifecycle steps set up is in place before get().
        return Robolectric.buildActivity(activityClass, intent).setup().get();
    }

    private static WebView webView(MainActivity activity) {
        return (WebView) activity.findViewById(R.id.webView);
    }

    @Test
    public void launchLoadsRemotePageAndActivatesAnalytics() throws Exception {
        MainActivity activity = launch();
        WebView webView = webView(activity);

        assertTrue(webView.getSettings().getJavaScriptEnabled());
        assertTrue(shadowOf(webView).getWebViewClient() instanceof MainWebViewClient);
        // With the shadow's default connected network, the remote page is the one loaded.
        assertEquals("http://promo-host.example/vipsloti", shadowOf(webView).getLastLoadedUrl());
        // A start must use the mya application, enable activity auto-tracking for it, and activate
        // analytics with that key and logging turned on.
        assertTrue(activity.getApplication() instanceof mya);
        assertSame(activity.getApplication(), YandexMetrica.autoTrackedApplication);
        assertEquals("YOUR_APPMETRICA_API_KEY", YandexMetrica.activatedConfig.apiKey);
        assertTrue(YandexMetrica.activatedConfig.logEnabled);
    }

    @Test
    public void withoutConnectedNetworkLaunchLoadsOfflinePage() throws Exception {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network means no connection at all, so the offline asset page must load
        // instead.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        MainActivity activity = launch();
        assertEquals("file:///android_asset/nonet.html", shadowOf(webView(activity)).getLastLoadedUrl());
        // open throws if the asset is absent, so this proves the offline page is packaged with the
        // app.
        assertNotNull(activity.getAssets().open("nonet.html"));

        // A network that exists but is DISCONNECTED must count as offline too, so the connection
        // state decides, not just whether a network is present.
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
                NetworkInfo.State.DISCONNECTED));
        assertEquals("file:///android_asset/nonet.html", shadowOf(webView(launch())).getLastLoadedUrl());
    }

    @Test
    public void reminderAlarmPostsNotificationThroughReceiver() throws Exception {
        MainActivity activity = launch();
        List<ScheduledAlarm> alarms = shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE))
                .getScheduledAlarms();
        // Exactly one alarm is expected after a single launch.
        assertEquals(1, alarms.size());
        ScheduledAlarm alarm = alarms.get(0);
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
        assertEquals(3 * AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());
        // ahead must lie after 46 hours and no later than 49 hours; a trigger 48 hours away
        // passes, while one firing now or three days on fails.
        long ahead = alarm.getTriggerAtMs() - System.currentTimeMillis();
        assertTrue(ahead > 2 * AlarmManager.INTERVAL_DAY - AlarmManager.INTERVAL_HOUR * 2
                && ahead <= 2 * AlarmManager.INTERVAL_DAY + AlarmManager.INTERVAL_HOUR);

        PendingIntent operation = alarm.operation;
        assertTrue(shadowOf(operation).isBroadcast());
        Intent fired = shadowOf(operation).getSavedIntent();
        assertEquals(new ComponentName(activity, notific.class), fired.getComponent());
        // getReceiverInfo throws NameNotFoundException unless the receiver is declared in the
        // manifest, so the alarm cannot target an unregistered notific.
        assertNotNull(activity.getPackageManager().getReceiverInfo(fired.getComponent(), 0));

        // The receiver is called directly with the saved intent, as the alarm would deliver it,
        // and must post its notification under id 1.
        new notific().onReceive(activity, fired);
        Notification posted = shadowOf((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(1);
        // The test accepts any of the three fixed titles rather than a single one.
        assertTrue(Arrays.asList("Автоматы полные!", "Заходи в СуперСлоты!", "О! Слоты накормили!")
                .contains(shadowOf(posted).getContentTitle().toString()));
        assertEquals(R.drawable.ic_launcher, posted.getSmallIcon().getResId());
    }

    @Test
    public void secondBackPressWithinTwoSecondsCloses() throws Exception {
        MainActivity activity = launch();
        // The first press only warns with a toast and leaves the activity running.
        activity.onBackPressed();
        assertEquals("Нажмите еще раз чтобы выйти", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());

        // No clock moves between the presses, so the second falls inside the exit window and must
        // finish the activity.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void webClientKeepsEveryUrlInWebView() throws Exception {
        WebView webView = webView(launch());
        MainWebViewClient client = (MainWebViewClient) shadowOf(webView).getWebViewClient();
        for (String url : new String[] {"http://promo-host.example/page", "file:///android_asset/nonet.html"}) {
            // WebResourceRequest is an interface, so it is built as a dynamic proxy; every method
            // called on it answers with the parsed URL, which is what getUrl is expected to
            // return.
            WebResourceRequest request = (WebResourceRequest) Proxy.newProxyInstance(getClass().getClassLoader(),
                    new Class<?>[] {WebResourceRequest.class}, (proxy, method, args) -> Uri.parse(url));
            // Both the string and the request overloads must return false, so remote pages and
            // local asset pages alike load inside the WebView.
            assertFalse(client.shouldOverrideUrlLoading(webView, url));
            assertFalse(client.shouldOverrideUrlLoading(webView, request));
        }
    }
}
