package com.caltelin.tabgame;

/**
 * class to identify player context
 */
public class Player extends MainActivity {
    private static final String LOG_TAG = Player.class.getSimpleName();
}
