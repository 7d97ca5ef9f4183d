/*
 * Relays push events between Firebase Cloud Messaging and the app. When a new device token is
 * issued, it reads the signed-in user's email and given name from AWSMobileClient and posts them
 * with the token as JSON to a push endpoint. Incoming data messages are checked by their "type"
 * against two stored settings, and matching ones become a system notification that opens
 * MainActivity.
 */
package com.valvotra

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Intent
import android.media.RingtoneManager
import android.os.Build
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import com.amazonaws.mobile.client.AWSMobileClient
import com.valvotra.http.RequestHandler
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.google.gson.Gson
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.launch

class AwsSNSMsgService : FirebaseMessagingService() {
    private val TAG = AwsSNSMsgService::class.java.simpleName

    override fun onNewToken(token: String) {
        // The attribute lookups and the POST run on the IO dispatcher, off the thread that
        // delivers the token callback.
        CoroutineScope(Dispatchers.IO).launch {
            val user_id = AWSMobileClient.getInstance().userAttributes.get("email");
            val user_name = AWSMobileClient.getInstance().userAttributes.get("custom:USER_GIVEN_NAME")
            var args = HashMap<String, String?>()
            val gson = Gson()
            args["type_action"] = "APP_PUSH";
            args["FROM"] = "APP";
            args["PLATFORM"] = "AND";
            args["USER_ID"] = user_id;
            args["USER_NAME"] = user_name;
            args["DEVICE_TOKEN"] = token;
            val jsonStr = gson.toJson(args)

            val worker = async {
                RequestHandler.sendPost("https://push-api.example/v1/valvotra-resource", jsonStr)
            }
            worker.await()
        }
    }

    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        super.onMessageReceived(remoteMessage)
        // Only data payloads are handled; a message with only a notification payload does nothing
        // here.
        if (remoteMessage.data.isNotEmpty()) {
            // A missing "type" gives null, whose toString() is "null", so it matches neither
            // branch; one message can satisfy at most one branch.
            if (PreferenceManager.getBoolean(this,"SETTING_PUSH") && remoteMessage.data.get(key = "type").toString() == "completion") {
                sendNotification(remoteMessage.data.get(key = "message").toString())
            }
            if (PreferenceManager.getBoolean(this,"SETTING_REMIND") && remoteMessage.data.get(key = "type").toString() == "cleaning") {
                sendNotification(remoteMessage.data.get(key = "message").toString())
            }
        }

    }

    private fun sendNotification(body: String) {
        val intent = Intent(this, MainActivity::class.java)
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        val pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_ONE_SHOT)
        var channelId = "Valvotra"
        val defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
        val notificationBuilder = NotificationCompat.Builder(this, channelId)
            .setSmallIcon(R.mipmap.ic_launcher)
            .setContentTitle("Valvotra")
            .setContentText(body)
            .setAutoCancel(true)
            .setSound(defaultSoundUri)
            .setContentIntent(pendingIntent)
        val notificationManager = getSystemService(NOTIFICATION_SERVICE) as NotificationManager
        // Channels exist only from Android O, where a notification posted to an uncreated channel
        // isn't shown; re-creating an existing channel keeps the user's settings.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationManager.createNotificationChannel(
                NotificationChannel(
                    channelId,
                    "Channel Valvotra",
                    NotificationManager.IMPORTANCE_DEFAULT
                )
            )
        }
        // The fixed id 0 makes each new notification replace the one still showing instead of
        // stacking.
        NotificationManagerCompat.from(this).notify(0, notificationBuilder.build())
    }
}
