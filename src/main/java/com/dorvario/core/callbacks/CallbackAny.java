package com.dorvario.core.callbacks;

/**
 * Callback that hands on a value.
 */
public interface CallbackAny<T> {
    void call(T value);
}
