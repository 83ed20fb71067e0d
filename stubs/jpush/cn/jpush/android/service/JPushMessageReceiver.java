package cn.jpush.android.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.jpush.android.api.CustomMessage;
import cn.jpush.android.api.JPushInterface;

/**
 * Stand-in for the JPush Android SDK (no registry serves it), with only the members the app calls.
 * A custom message arrives as a broadcast (cn.jpush.android.intent.RECEIVE_MESSAGE) whose
 * JPushInterface.EXTRA_EXTRA is handed to onMessage, as the SDK does.
 */
public abstract class JPushMessageReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Calls onMessage for any action, unlike the SDK.
        CustomMessage message = new CustomMessage();
        message.extra = intent.getStringExtra(JPushInterface.EXTRA_EXTRA);
        onMessage(context, message);
    }

    public void onMessage(Context context, CustomMessage customMessage) {
    }

    public void onRegister(Context context, String registrationId) {
    }

    public void onConnected(Context context, boolean isConnected) {
    }
}
