/*
 * Four period constants, the type of MOSubscriptionInfo's Period field.
 */
package com.music.shared.model.service;

public enum MOSubscriptionInfoPeriodType
{
    Day,
    Week,
    Days15,
    Month
}
