/*
 * Lists the package kinds used with IPackageSettings.getPackageType and
 * IUserSettings.setPackageType; each constant passes a fixed int code to the constructor.
 */
package com.music.shared.settings;

public enum PackageTypes {
    Unknown (-1),
    Regular (1),
    Samsung (2),
    MalaysiaSony (4),
    Wind (5),
    US  (6),
    Ca (7),
    Au (8),
    Poland (9),
    Thailand (10),
    Orange (11),
    Indonesia (12),
    Germany (13),
    Vietnam (14),
    SmartFren (15),
    Uk (16),
    MTN (17),
    Italy (18),
    Greece (19),
    MalaysiaB2C (20),
    MtnGhana (21),
    MtnCameroon (22),
    MtnBenin (23),
    MtnBotswana (24),
    MtnCongo (25),
    MtnIvoryCoast (26),
    MtnGuinea (27),
    MtnLiberia (28),
    MtnNigeria (29),
    MtnRwanda (30),
    MtnSudan (31),
    MtnSwaziland (32),
    MtnSouthSudan (33),
    MtnUganda (34),
    MtnYemen (35),
    MtnSouthAfrica (36),
    MtnZambia (37),
    MtnGuineaBissau (38);

    /**
     * Holds the constant's code. The codes are distinct: Unknown is -1, and the rest run from 1 to
     * 38 with 3 skipped.
     */
    private int packageType;

    PackageTypes(int packageType) {
        this.packageType = packageType;
    }

}
