/*
 * Supplies a TResult from no argument; it may throw any checked exception.
 */
package com.music.shared.delegates;

public interface Func0<TResult> {
    TResult call() throws Exception;
}
