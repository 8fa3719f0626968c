package com.dalteto.dj.notification;

public class HarmonyNotificationChannels {

    // a notification channel for music player
    public static final String CHANNEL_PLAYER = "channel_player";
}
