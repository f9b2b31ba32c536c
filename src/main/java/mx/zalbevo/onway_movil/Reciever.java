/*
 * Turns any broadcast it receives into a single notification carrying a randomly chosen phrase
 * from the app's phrase array; tapping it opens MainActivity and dismisses it. The same constant
 * serves as both the pending-intent request code and the notification id, so each new broadcast
 * replaces the previous notification instead of adding another.
 */
package mx.zalbevo.onway_movil;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import java.util.Random;

import mx.zalbevo.onway_movil.config.GlobalString;
import mx.zalbevo.onway_movil.util.Util;

public class Reciever extends BroadcastReceiver {

    /**
     * The intent's action and extras are not read, so every delivery produces the same kind of
     * notification.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        showNotification(context);
    }

    public void showNotification(Context context) {
        Intent intent = new Intent(context, MainActivity.class);
        PendingIntent pi = PendingIntent.getActivity(context, GlobalString.NOTIFY_REQUEST_CODE_REMEMBER, intent, 0);

        String frase = getRandomFrase(context);


        // Big-text style shows the full phrase when expanded, while the collapsed view shows the
        // content text set below.
        NotificationCompat.BigTextStyle 
                bigTextStyle = new NotificationCompat.BigTextStyle();
        bigTextStyle.setBigContentTitle("OnWay");
        bigTextStyle.bigText(frase);

        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(context)
                        .setSmallIcon(Util.getNotificationIcon())
                        .setColor(context.getResources().getColor(R.color.rojoOnway))
                        .setContentTitle("OnWay")
                        .setContentText(frase);

        mBuilder.setContentIntent(pi);
        mBuilder.setDefaults(Notification.DEFAULT_SOUND);
        mBuilder.setAutoCancel(true);

        mBuilder.setStyle(bigTextStyle);
        NotificationManager mNotificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        mNotificationManager.notify(GlobalString.NOTIFY_REQUEST_CODE_REMEMBER, mBuilder.build());


        // One day in milliseconds. It is only logged here.
        long mInterval = AlarmManager.INTERVAL_DAY; // 24 horas
        Log.d("MyLog", "Reciever\nDay: "+mInterval+"\nMillis" + System.currentTimeMillis());
    }

    /**
     * Picks uniformly using a fresh Random on each call: with five phrases, nextInt(5) yields an
     * index from 0 to 4. An empty array gives an empty string, so the notification is still
     * posted, with no body text.
     */
    private String getRandomFrase(Context ctx) {

        String[] FRASES = GlobalString.getFrasesOnway(ctx);
        Random random = new Random();
        return  (FRASES.length > 0)
            ?FRASES[random.nextInt(FRASES.length)]
            :"";
    }
}
