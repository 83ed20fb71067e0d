package cn.jpush.android.api;

/**
 * Stand-in for the JPush Android SDK (no registry serves it), with only the members the app calls:
 * a custom (pass-through) message; extra is its JSON payload.
 */
public class CustomMessage {

    public String extra;
}
