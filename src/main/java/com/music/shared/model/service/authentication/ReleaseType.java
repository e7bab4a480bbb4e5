/*
 * Int constants 0 to 3 for levels of change. Nothing limits an int field to these values.
 */
package com.music.shared.model.service.authentication;

public class ReleaseType
{
    public static final int NO_CHANGES       = 0;
    public static final int MINOR_CHANGES    = 1;
    public static final int MAJOR_CHANGES    = 2;
    public static final int CRITICAL_CHANGES = 3;
}
