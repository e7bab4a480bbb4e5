/*
 * Process-wide registry keyed by Class that Factory's static methods read; a ConcurrentHashMap
 * holds the entries, so registration and lookup may run on different threads.
 */
package com.music.shared.ioc.mentacontainer.impl;

import com.music.shared.ioc.mentacontainer.Container;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** The application's one container: a provider per registered type; a later registration replaces an earlier one. */
public class MentaContainer implements Container {
    private static final MentaContainer instance = new MentaContainer();
    private final Map<Class<?>, SingletonProvider<?>> providers = new ConcurrentHashMap<>();

    public static Container getInstance() {
        return instance;
    }

    @Override
    public <T> void register(Class<T> type, SingletonProvider<? extends T> provider) {
        providers.put(type, provider);
    }

    @Override
    public <T> T get(Class<T> type) {
        SingletonProvider<?> provider = providers.get(type);
        // A type that was never registered gives null, not an error. Lookup uses the exact Class
        // key, so asking for a supertype or interface that was not itself registered also gives
        // null.
        return provider == null ? null : type.cast(provider.get());
    }
}
