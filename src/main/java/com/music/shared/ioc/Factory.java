package com.music.shared.ioc;

import com.music.shared.ioc.mentacontainer.impl.MentaContainer;

/** Static access to what the application registered in its container; every name hands out the same instance. */
public class Factory {
    public static <T> T get(Class<T> type) {
        return MentaContainer.getInstance().get(type);
    }

    public static <T> T resolve(Class<T> type) {
        return get(type);
    }

    public static <T> T getInstance(Class<T> type) {
        return get(type);
    }

    public static <T> T create(Class<T> type) {
        return get(type);
    }
}
