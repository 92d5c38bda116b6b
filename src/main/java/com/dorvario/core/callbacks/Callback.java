package com.dorvario.core.callbacks;

/**
 * Callback without a value. It is a Runnable as well, so it can be handed to
 * methods that take a Runnable (e.g. the permission requests).
 */
public interface Callback extends Runnable {
    void call();

    @Override
    default void run() {
        call();
    }
}
