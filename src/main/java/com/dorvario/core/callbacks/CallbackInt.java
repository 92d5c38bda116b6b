package com.dorvario.core.callbacks;

/**
 * Callback that hands on an int value.
 */
public interface CallbackInt {
    void call(int value);
}
