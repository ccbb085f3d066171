package com.valrelia.android.model;

/** The game's SDK settings, read from the manifest by SdkInitializer.init, the session token and the notice. */
public class GameConfig {
    public static String g_appId;
    public static String g_channel;
    public static String g_serverId;
    public static String g_merchantId;
    public static String g_key;
    public static String g_appkey;
    public static String userToken = "";
    public static String notice = "";
}
