/*
 * Serializable hard-bundle role: numeric id and role type, a name, a string bundle id, and period
 * settings.
 */
package com.music.shared.model.service.orange;

public class HardBundleSubscriptionRole implements java.io.Serializable {
    private int Id;
    private int RoleTypeType;
    private String Name;
    private String BundleId;
    private int Period;
    private int PeriodUnits;


}
