package com.music.shared.ioc.mentacontainer.impl;

/** Hands out the one instance it was given. */
public class SingletonProvider<T> {
    private final T instance;

    public SingletonProvider(T instance) {
        this.instance = instance;
    }

    public T get() {
        return instance;
    }
}
