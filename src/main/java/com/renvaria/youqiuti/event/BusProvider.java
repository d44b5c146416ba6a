/*
 * Holds one Otto Bus, created when the class loads, and returns that same instance to every
 * caller.
 */
package com.renvaria.youqiuti.event;

import com.squareup.otto.Bus;

/**
 * 全局事件总线
 */
public final class BusProvider {

    private static final Bus BUS = new Bus();

    private BusProvider() {
    }

    public static Bus getInstance() {
        return BUS;
    }
}
