/*
 * Turns a scheduled broadcast into a status-bar reminder. The extras supply the message text and a
 * notification id, and tapping the reminder opens the dashboard for the country id stored in
 * Globals.
 */
package com.example.eldarel;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.eldarel.globals.Globals;
import com.ixvavik.eldarel.R;

public class AlarmReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {

		// Any failure, such as missing extras or a non-numeric country id, is printed and the
		// broadcast ends without posting anything.
		try {

			Bundle b = intent.getExtras();
			String message = b.getString("alarm_message");

			// getInt gives 0 when the key is absent, and posting under an id already in use
			// replaces that earlier notification.
			int notiID = b.getInt("notiID");

			Log.e("AlarmReceiver", "Notification fired");

			Intent goToDashBoardIntent = new Intent(context,
					DashBoardActivity.class);
			// FLAG_ACTIVITY_NEW_TASK is required because a receiver's context has no activity task
			// to start into.
			goToDashBoardIntent
					.putExtra("countryID",
							Integer.parseInt(Globals.getCountryID(context)))
					.putExtra("noti", true).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			// With the fixed request code 34 and FLAG_UPDATE_CURRENT, every reminder shares one
			// PendingIntent, so the latest extras overwrite earlier ones.
			PendingIntent pIntent = PendingIntent.getActivity(context, 34,
					goToDashBoardIntent, PendingIntent.FLAG_UPDATE_CURRENT);

			Notification noti = new NotificationCompat.Builder(context)
					.setContentTitle("EldaRel: Appointment Reminder")
					.setContentText(message).setContentIntent(pIntent)
					.setAutoCancel(true)
					.setSmallIcon(R.drawable.ic_launcher)
					.build();

			NotificationManager nm = (NotificationManager) context
					.getSystemService(Context.NOTIFICATION_SERVICE);

			noti.flags |= Notification.FLAG_AUTO_CANCEL;

			nm.notify(notiID, noti);

		} catch (Exception e) {

			e.printStackTrace();

		}
		
	}

}
