/*
 * Maps one T to a TResult and declares no checked exceptions.
 */
package com.music.shared.delegates;

public interface Func1<T, TResult> {
    TResult call(T value);
}
