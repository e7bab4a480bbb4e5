/*
 * Checks that Factory hands out whatever MentaContainer holds for a type, and returns null before
 * anything is registered. A second registration replaces the first for get, resolve and
 * getInstance alike.
 */
package com.music.shared.ioc;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.music.shared.ioc.mentacontainer.impl.MentaContainer;
import com.music.shared.ioc.mentacontainer.impl.SingletonProvider;

import org.junit.Test;

public class FactoryTest {
    interface Service {
    }

    @Test
    public void handsOutWhatWasRegisteredLast() {
        assertNull(Factory.get(Service.class));
        Service first = new Service() { };
        Service second = new Service() { };
        MentaContainer.getInstance().register(Service.class, new SingletonProvider<Service>(first));
        assertSame(first, Factory.resolve(Service.class));
        MentaContainer.getInstance().register(Service.class, new SingletonProvider<Service>(second));
        assertSame(second, Factory.get(Service.class));
        assertSame(second, Factory.getInstance(Service.class));
    }
}
