/*
 * Mutable settings and counters for one popup: its name, the maximum and current number of
 * showings, a periodicity, an initial period with a mode flag, a priority, a last date as a long,
 * and a met flag. The class only stores and returns these values. It decides nothing from them
 * itself.
 */
package com.music.shared.model;

public class PopupModel {

    private String popupName;
    private int maxTimes;
    private int countTimes;
    private int periodicity;
    private int initialPeriod;
    private int priority;
    private long lastDate;
    private boolean isMet;
    /**
     * Starts false, so a new model is outside initial period mode until setInitialPeriodMode(true)
     * is called.
     */
    private boolean initialPeriodMode = false;

    public void setInitialPeriodMode(boolean _initialPeriodMode) {
        this.initialPeriodMode = _initialPeriodMode;
    }

    public int getCountTimes() {
        return countTimes;
    }

    public int getInitialPeriod() {
        return initialPeriod;
    }

    public void setPeriodicity(int _periodicity) {
        this.periodicity = _periodicity;
    }


    public int getMaxTimes() {
        return this.maxTimes;
    }

    public int getPeriodicity() {
        return this.periodicity;
    }

    public String getPopupName() {
        return this.popupName;
    }

    public int getPriority() {
        return this.priority;
    }

    public boolean isInitialPeriodMode() {
        return this.initialPeriodMode;
    }

    public boolean isMet() {
        return this.isMet;
    }

    public void setCountTimes(int _countTimes) {
        this.countTimes = _countTimes;
    }

    public void setInitialPeriod(int _initialPeriod) {
        this.initialPeriod = _initialPeriod;
    }

    public void setMaxTimes(int _maxTimes) {
        this.maxTimes = _maxTimes;
    }

    public long getLastDate() {
        return lastDate;
    }

    public void setPriority(int _priority) {
        this.priority = _priority;
    }

    /**
     * Adds one to the count without comparing it to maxTimes. The count can therefore go past the
     * limit, and as an int it wraps around after Integer.MAX_VALUE.
     */
    public void incrementCountTimes() {
        this.countTimes++;
    }

    public void setMet(boolean _isMet) {
        this.isMet = _isMet;
    }

    public void setLastDate(long _lastDate) {
        this.lastDate = _lastDate;
    }

    public void setPopupName(String _popupName) {
        this.popupName = _popupName;
    }
}
