package com.music.shared.Utils;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds the running timer actors of the process by name.
 */
public class TimerActorKeeper {
    private static final TimerActorKeeper instance = new TimerActorKeeper();
    private final Map<String, TimerActorBase> actors = new HashMap<String, TimerActorBase>();

    private TimerActorKeeper() {
    }

    public static TimerActorKeeper getInstance() {
        return instance;
    }

    /**
     * interval is the actor's base period, in milliseconds. An actor already kept under the name
     * is stopped and replaced.
     */
    public synchronized void addActor(String name, TimerActorBase actor, long interval) {
        actor.setInterval(interval);
        TimerActorBase previous = actors.put(name, actor);
        if (previous != null && previous != actor)
            previous.stop();
    }

    public synchronized TimerActorBase getActor(String name) {
        return actors.get(name);
    }

    public synchronized void stopActor(String name) {
        TimerActorBase actor = actors.remove(name);
        if (actor != null)
            actor.stop();
    }
}
