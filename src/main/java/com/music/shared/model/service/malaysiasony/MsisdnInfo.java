package com.music.shared.model.service.malaysiasony;

/**
 * Declares no accessors or constructor, so its private fields can be reached only by reflection.
 */
public class MsisdnInfo {

    /**
     * The msisdn related to the user subscription.
     */
    private String Msisdn;

    /**
     * Telco Id
     */
    private String TelcoId;

    /**
     * The hash of the msisdn + telcoid
     */
    private String Hash;

}
