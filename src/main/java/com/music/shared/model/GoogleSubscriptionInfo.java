/*
 * Mutable pair of a user name and a long value called TicksWhen, set and read through plain
 * accessors.
 */
package com.music.shared.model;

public class GoogleSubscriptionInfo {
    private String Username;
    private long TicksWhen;

    public void setUsername(String _Username) {
        this.Username = _Username;
    }

    public String getUsername() {
        return this.Username;
    }

    public long getTicksWhen() {
        return this.TicksWhen;
    }

    public void setTicksWhen(long _TicksWhen) {
        this.TicksWhen = _TicksWhen;
    }
}
