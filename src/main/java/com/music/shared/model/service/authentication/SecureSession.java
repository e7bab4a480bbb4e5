/*
 * Serializable holder for a session: session and user UUIDs, a numeric FbId, name and photo
 * fields, a SignalRUrl, a shop country, two tokens, user type and category, an authentication
 * type, an initial promo and nested subscription details. LastName, ShopCountryId,
 * ApiSecurityToken and UserCategory have no getter. UserCategory is read only through isTemporary
 * and toString.
 */
package com.music.shared.model.service.authentication;

import java.io.Serializable;
import java.util.UUID;

public class SecureSession implements Serializable{
    private UUID SessionId;
    private UUID UserId;
    private long FbId;
    private String DisplayName;
    private String FirstName;
    private String LastName;
    private String UserMediumPhoto;
    private String SignalRUrl;
    private String ShopCountryId;
    private String UserSecurityToken;
    private String UserType;

    private UserInitialPromo InitialPromo;

    private String AuthenticationType;

    private UserSubscriptionDetails SubscriptionDetails;



    public String getAuthenticationType() {
        return AuthenticationType;
    }

    public String getDisplayName() {
        return DisplayName;
    }

    public long getFbId() {
        return FbId;
    }

    public String getFirstName() {
        return FirstName;
    }

    public UserInitialPromo getInitialPromo() {
        return InitialPromo;
    }

    public UUID getSessionId() {
        return SessionId;
    }

    public String getSignalRUrl() {
        return SignalRUrl;
    }

    public UserSubscriptionDetails getSubscriptionDetails() {
        return SubscriptionDetails;
    }

    public UUID getUserId() {
        return UserId;
    }

    public String getUserMediumPhoto() {
        return UserMediumPhoto;
    }

    public String getUserSecurityToken() {
        return UserSecurityToken;
    }

    public String getUserType() {
        return UserType;
    }

    private String ApiSecurityToken;

    private String UserCategory;

    /**
     * True only when UserCategory is non-null, non-empty and equal to Temporary ignoring case. For
     * example, temporary gives true, while null or an empty string gives false. The null check has
     * to come first, because equalsIgnoreCase is called on the field.
     */
    public boolean isTemporary(){
        return UserCategory != null && !UserCategory.isEmpty() && UserCategory.equalsIgnoreCase("Temporary");
    }

    /**
     * Includes every field except InitialPromo, with the string values in quotes.
     * SubscriptionDetails is added through its own toString, which UserSubscriptionDetails does
     * not override, so it prints a class name and hash code rather than its contents.
     */
    @Override
    public String toString()
    {
        return "SecureSession{" +
                "SessionId=" + SessionId +
                ", UserId=" + UserId +
                ", FbId=" + FbId +
                ", DisplayName='" + DisplayName + '\'' +
                ", FirstName='" + FirstName + '\'' +
                ", LastName='" + LastName + '\'' +
                ", UserMediumPhoto='" + UserMediumPhoto + '\'' +
                ", SignalRUrl='" + SignalRUrl + '\'' +
                ", ShopCountryId='" + ShopCountryId + '\'' +
                ", UserSecurityToken='" + UserSecurityToken + '\'' +
                ", UserType='" + UserType + '\'' +
                ", SubscriptionDetails=" + SubscriptionDetails +
                ", AuthenticationType='" + AuthenticationType + '\'' +
                ", ApiSecurityToken='" + ApiSecurityToken + '\'' +
                ", UserCategory='" + UserCategory + '\'' +
                '}';
    }
}
