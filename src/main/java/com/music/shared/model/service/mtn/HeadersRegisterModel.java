package com.music.shared.model.service.mtn;

/**
 * Holds fields only. UserType is a plain string, so the Tablet and Phone values are not enforced
 * here.
 */
public class HeadersRegisterModel {
    /**
     * Session Id from MTN
     */
    private String SessionId;

    /**
     * User Id
     */
    private String UserId;

    /**
     * Security Token From MTN
     */
    private String UserSecurityToken;

    /**
     * First name
     */
    private String Firstname;

    /**
     * Last Name
     */
    private String Lastname;

    /**
     * User Type
     * Valid: Tablet / Phone
     */
    private String UserType;


    //additional info by now latest Subscription Details
    private String SubscriptionDetails;

}
