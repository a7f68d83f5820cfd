package com.solvavan.utils;

import org.greenrobot.eventbus.EventBus;

/**
 * The one event bus the screens and PlayerService share.
 */
public class AppEventBus {
    public static EventBus getBus() {
        return EventBus.getDefault();
    }
}
