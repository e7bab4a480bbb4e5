/*
 * Callback that takes one value of type T, returns nothing and declares no checked exceptions.
 */
package com.music.shared.delegates;

public interface Action1<T> {
    void call(T value);
}
