/*
 * Callback with no argument and no result; it may throw any checked exception.
 */
package com.music.shared.delegates;

public interface Action0 {
    void call() throws Exception;
}
