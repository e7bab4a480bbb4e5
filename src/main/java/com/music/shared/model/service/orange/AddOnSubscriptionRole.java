/*
 * Serializable add-on role: numeric id and role type, plus a period with its units.
 */
package com.music.shared.model.service.orange;

public class AddOnSubscriptionRole implements java.io.Serializable {
    private int Id;
    private int RoleTypeType;
    private int Period;
    private int PeriodUnits;

}
