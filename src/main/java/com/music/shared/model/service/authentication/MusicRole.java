/*
 * Describes one subscription role of a user: its name and id, state, active, paid and free flags,
 * a cancellation type, start and expiry times, a subscription id and a payment provider id. The
 * flags are boxed Booleans, so an unset flag reads as null rather than false.
 */
package com.music.shared.model.service.authentication;

import com.music.shared.Utils.TimeUtils;

public class MusicRole
{
    private String Role;
    private int RoleId;
    private String State;
    private Boolean IsActive;
    private Boolean IsPaid;
    private String CancelType;
    private Boolean IsFree;
    private TimeUtils WhenExpires;
    private TimeUtils StartDate;
    private String SubscriptionId;
    public int PaymentProviderTypeId;

    public String getCancelType()
    {
        return CancelType;
    }

    public Boolean getIsActive()
    {
        return IsActive;
    }

    /**
     * Treats every CancelType other than the exact, case-sensitive string NotCancelled as
     * cancelled, so notcancelled gives true. It calls equals on the stored value, so CancelType
     * must be set.
     */
    public Boolean isCancelled()
    {
        return !getCancelType().equals("NotCancelled");
    }

    public Boolean getIsFree()
    {
        return IsFree;
    }

    /**
     * Looks up the id by position in the enum's declaration order, not by each constant's stored
     * code. For example, 7 picks the eighth constant, GooglePlay. An id below 0 or above 47 throws
     * ArrayIndexOutOfBoundsException.
     */
    public PaymentProviderTypes getPaymentProviderType()
    {
        return PaymentProviderTypes.values()[PaymentProviderTypeId];
    }

    public String getRole()
    {
        return Role;
    }

    public int getRoleId()
    {
        return RoleId;
    }

    public String getState()
    {
        return State;
    }

    /**
     * Calls equalsIgnoreCase on the literal, so STANDARD matches and a null Role gives false.
     */
    public boolean isStandard()
    {
        return "Standard".equalsIgnoreCase(Role);
    }

    public String getSubscriptionId()
    {
        return SubscriptionId;
    }

    public TimeUtils getWhenExpires()
    {
        return WhenExpires;
    }

    @Override
    public String toString()
    {
        return String.format("role:%s: is role active:%b: state:%s", getRole(), getIsActive(), getState());
    }
}
