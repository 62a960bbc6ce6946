package org.galvolio.slots;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Toast;

import java.util.Calendar;
import java.util.Random;

public class MainActivity extends AppCompatActivity {

    private WebView webView;
    private static long lastBackPressTime;
    public static boolean pendingExit = false;
    private Notification buildNotification(String title, String message, String tickerText) {
        Context context = getApplicationContext();
        Intent notificationIntent = new Intent(context, MainActivity.class);
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, 0);

        Notification.Builder builder = new Notification.Builder(context);
        builder.setContentIntent(contentIntent);
        builder.setContentTitle(title);
        builder.setContentText(message);
        builder.setSmallIcon(R.drawable.ic_launcher);
        builder.setTicker(tickerText);

        Notification notification = builder.build();
        notification.sound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        return notification;
    }

    private void scheduleNotification(Notification notification) {

        Intent notificationIntent = new Intent(this, notific.class);
        notificationIntent.putExtra(notific.EXTRA_NOTIFICATION_ID, 1);
        notificationIntent.putExtra(notific.EXTRA_NOTIFICATION, notification);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        Calendar calendar = Calendar.getInstance();
        calendar.getTime();
        calendar.add(Calendar.DATE,2);
        long futureInMillis = calendar.getTimeInMillis();
        final long intervalMillis = AlarmManager.INTERVAL_DAY*3;

        AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, futureInMillis,intervalMillis,pendingIntent);
    }

    public boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    @Override
    public void onBackPressed() {
        if(lastBackPressTime + 2000 <= System.currentTimeMillis()){
            Toast.makeText(getBaseContext(), "Нажмите еще раз чтобы выйти",
                Toast.LENGTH_SHORT).show();
        }
        else {

            super.onBackPressed();
        }
        lastBackPressTime = System.currentTimeMillis();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
        {
            Random rand = new Random();
            int variant = rand.nextInt(3);
            switch (variant) {
                case 0: {
                    Notification notification = buildNotification("Автоматы полные!", "Полюбому будут давать!", "Отимей слоты по полной!");
                    scheduleNotification(notification);
                }
                break;

                case 1: {
                    Notification notification = buildNotification("Заходи в СуперСлоты!"," Джекпот уже " + Integer.toString(rand.nextInt(943687) + 7004827) + "р.! Опа!", "Слоты накормили!");
                    scheduleNotification(notification);
                }
                break;
                default: {
                    Notification notification = buildNotification("О! Слоты накормили!","Фортуна77 дает! Сыграй!","Автоматы уже полные!");
                    scheduleNotification(notification);
                }

                break;

            }
        }
            webView = (WebView)findViewById(R.id.webView);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setBackgroundColor(Color.parseColor("#000000"));

        // After the cut-off date the remote page is shown, before it the bundled game
        Calendar calendar = Calendar.getInstance();
        calendar.getTime();
        Calendar  calendar2= Calendar.getInstance();
        calendar2.set( 2016, 11, 23);
        boolean showRemote = calendar.after(calendar2);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            WebSettings settings = webView.getSettings();
            settings.setAllowFileAccessFromFileURLs(!showRemote);
            settings.setAllowUniversalAccessFromFileURLs(!showRemote);
        }
     if(showRemote)
     {
         if(isNetworkAvailable())
            webView.loadUrl("http://promo-host.example/vipsloti");
         else
           webView.loadUrl("file:///android_asset/nonet.html");

     } else
         webView.loadUrl("file:///android_asset/indexgame.html");

        webView.setWebViewClient(new MainWebViewClient(this));

        new mya();
    }



    }
