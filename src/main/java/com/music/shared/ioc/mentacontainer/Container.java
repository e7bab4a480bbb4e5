/*
 * Contract for registering one singleton provider per type and later fetching that type's
 * instance.
 */
package com.music.shared.ioc.mentacontainer;

import com.music.shared.ioc.mentacontainer.impl.SingletonProvider;

public interface Container {
    <T> void register(Class<T> type, SingletonProvider<? extends T> provider);

    <T> T get(Class<T> type);
}
