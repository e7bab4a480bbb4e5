package com.music.shared.settings;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Maps upper-case country keys to international calling codes. Each instance builds its own map of
 * about 230 entries, so reuse one instance rather than creating one per lookup.
 */
public class ISO2CountyCode {

    /**
     * The double-brace initializer creates an anonymous HashMap subclass that holds a reference to
     * this instance. The map is filled once and only read afterwards.
     */
    private Map<String, Integer> _codes =new HashMap<String, Integer>() {

        {
            put("PS", 970);  // Palestinian Territories
            put("HT", 509);  // Haiti
            put("TV", 688);  // Tuvalu
            put("NI", 505);  // Nicaragua
            put("PY", 595);  // Paraguay
            // Many keys share a value, such as 1 for the North American entries, 7 for KZ and RU,
            // and 39 for IT and VA. Because of this, the map cannot be inverted to find a country
            // from a calling code.
            put("MP", 1);   // Northern Mariana
            put("LV", 371);  // Latvia
            put("SH", 290);  // Saint Helena
            put("BT", 975);  // Bhutan
            put("ES", 34);  // Spain
            put("NO", 47);  // Norway
            put("UZ", 998);  // Uzbekistan
            put("CN", 86);  // China
            put("LI", 423);  // Liechtenstein
            put("ST", 239);  // Sao Tome & Principe
            put("NF", 672);  // Norfolk
            put("ET", 251);  // Ethiopia
            put("TO", 676);  // Tonga
            put("AR", 54);  // Argentina
            put("BJ", 229);  // Benin
            put("HR", 385);  // Croatia
            put("KE", 254);  // Kenya
            // COM is a three-letter key that also maps to 1; the lookup accepts any key, not only
            // two-letter ones.
            put("COM", 1);
            put("BH", 973);  // Bahrain
            put("CI", 225);  // Cote d'Ivoire
            put("KI", 686);  // Kiribati
            put("CG", 242);  // Republic of the Congo
            put("IT", 39);  // Italy
            put("IQ", 964);  // Iraq
            put("TZ", 255);  // United Republic of Tanzania
            put("SO", 252);  // Somalia
            put("PK", 92);   // Pakistan
            put("LU", 352);  // Luxembourg
            put("AU", 61);   // Australia
            put("CZ", 420);  // Czech Republic
            put("GN", 224);  // Guinea
            put("MM", 95);   // Myanmar
            put("SN", 221);  // Senegal
            put("KZ", 7);  // Kazakhstan
            put("US", 1);   // United States of America
            put("OM", 968);  // Oman
            put("PA", 507);  // Panama
            put("KN", 1);   // Nevis
            put("PW", 680);  // Palau
            put("HU", 36);  // Hungary
            put("KW", 965);  // Kuwait
            put("AS", 1);   // American Samoa
            put("BM", 1);   // Bermuda
            put("KH", 855);  // Cambodia
            put("MY", 60);  // Malaysia
            put("AW", 297);  // Aruba
            put("JP", 81);   // Japan
            put("GU", 1);  // Guam
            put("SY", 963);  // Syria
            put("PH", 63);   // Philippines
            put("AZ", 994);  // Azerbaijan
            put("CK", 682);  // Cook Islands
            put("PT", 351);  // Portugal
            put("GF", 594);  // French Guiana
            put("KP", 850);  // North Korea
            put("GM", 220);  // Gambia
            put("KR", 82);  // South Korea
            put("MZ", 258);  // Mozambique
            put("FJ", 679);  // Fiji
            put("EC", 593);  // Ecuador
            put("AG", 1);  // Antigua
            put("AO", 244);  // Angola
            put("GD", 1);  // Grenada
            put("MA", 212);  // Morocco
            put("NA", 264);  // Namibia
            put("BG", 359);  // Bulgaria
            put("GA", 241);  // Gabon
            put("VG", 1);  // British Virgin Islands
            put("CM", 237);  // Cameroon
            put("DM", 1);  // Dominica
            put("NE", 227);  // Niger
            put("ZM", 260);  // Zambia
            put("FM", 691);  // Micronesia
            put("PM", 508);  // Saint Pierre & Miquelon
            put("CO", 57);  // Colombia
            put("IE", 353);  // Ireland
            put("GQ", 240);  // Equatorial Guinea
            put("IS", 354);  // Iceland
            put("VC", 1);  // Saint Vincent
            put("VI", 1);  // United States Virgin Islands
            // The United Kingdom is keyed as UK; the ISO code GB has no entry and returns 0.
            put("UK", 44);  // United Kingdom
            put("SV", 503);  // El Salvador
            put("JO", 962);  // Jordan
            put("TM", 993);  // Turkmenistan
            put("MT", 356);  // Malta
            put("TD", 235);  // Republic of Chad
            put("ML", 223);  // Mali
            put("PF", 689);  // French Polynesia
            put("GR", 30);  // Greece
            put("GH", 233);  // Ghana
            put("GI", 350);  // Gibraltar
            put("WF", 681);  // Wallis & Futuna
            put("BN", 673);  // Brunei Darussalam
            put("MR", 222);  // Mauritania
            put("CL", 56);  // Chile
            put("TR", 90);  // Turkey
            put("TK", 690);  // Tokelau
            put("AE", 971);  // United Arab Emirates
            put("DE", 49);  // Germany
            put("DO", 1);  // Dominican Republic
            put("FO", 298);  // Faroe Islands
            put("EE", 372);  // Estonia
            put("CU", 53);  // Cuba
            put("AT", 43);  // Austria
            put("NZ", 64);  // New Zealand
            put("CH", 41);  // Switzerland
            put("RW", 250);  // Rwanda
            put("KG", 996);  // Kyrgyzstan
            put("TH", 66);  // Thailand
            put("ZA", 27);  // South Africa
            put("LS", 266);  // Lesotho
            put("MK", 389);  // The Former Yugoslav Republic of Macedonia
            put("SK", 421);  // Slovakia
            put("TN", 216);  // Tunisia
            put("AI", 1);  // Anguilla
            put("FR", 33);  // France
            put("VE", 58);  // Venezuela
            put("SM", 378);  // San Marino
            put("BW", 267);  // Botswana
            put("BO", 591);  // Bolivia
            put("BZ", 501);  // Belize
            put("GY", 592);  // Guyana
            put("NU", 683);  // Niue
            put("VN", 84);  // Vietnam
            put("YE", 967);  // Yemen
            put("BF", 226);  // Burkina Faso
            put("RU", 7);  // Russia
            put("SR", 597);  // Suriname
            put("CY", 357);  // Cyprus
            put("NL", 31);  // Kingdom of the Netherlands
            put("VA", 39);  // Holy See (Vatican City State)
            put("ME", 382);  // Montenegro
            put("SB", 677);  // Solomon Islands
            put("LY", 218);  // Libya
            put("CF", 236);  // Central African Republic
            put("SI", 386);  // Slovenia
            put("SE", 46);  // Sweden
            put("PE", 51);  // Peru
            put("NP", 977);  // Nepal
            put("YT", 269);  // Mayotte
            put("VU", 678);  // Vanuatu
            put("SG", 65);  // Singapore
            put("CC", 61);  // Cocos (Keeling) Islands
            put("GE", 995);  // Georgia
            put("BB", 1);  // Barbados
            put("CA", 1);  // Canada
            put("AM", 374);  // Armenia
            put("CR", 506);  // Costa Rica
            put("BR", 55);  // Brazil
            put("SD", 249);  // Sudan
            put("AF", 93);  // Afghanistan
            put("BS", 1);  // Bahamas
            put("GL", 299);  // Greenland
            put("AL", 355);  // Albania
            put("IN", 91);  // India
            put("UA", 380);  // Ukraine
            put("LB", 961);  // Lebanon
            put("MG", 261);  // Madagascar
            put("SA", 966);  // Saudi Arabia
            put("GP", 590);  // Guadeloupe
            put("HN", 504);  // Honduras
            put("RS", 381);  // Serbia
            put("AD", 376);  // Andorra
            put("DZ", 213);  // Algeria
            put("ZW", 263);  // Zimbabwe
            put("MN", 976);  // Mongolia
            put("SJ", 47);  // Svalbard & Jan Mayen Islands
            put("MQ", 596);  // Martinique
            put("LA", 856);  // Laos
            put("WS", 685);  // Samoa
            put("MC", 377);  // Monaco
            put("MH", 692);  // Marshall Islands
            put("CV", 238);  // Cape Verde
            put("CD", 243);  // Congo
            put("PR", 1);  // Puerto Rico
            put("PN", 872);  // Pitcairn
            put("IL", 972);  // Israel
            put("SC", 248);  // Seychelles
            put("MS", 1);  // Montserrat
            put("MW", 265);  // Malawi
            put("BE", 32);  // Belgium
            put("RO", 40);  // Romania
            put("CX", 618);  // Christmas Island
            put("KY", 1);  // Cayman Islands
            put("UG", 256);  // Uganda
            put("FI", 358);  // Finland
            put("TC", 1);  // Turks & Caicos Islands
            put("MU", 230);  // Mauritius
            put("QA", 974);  // Qatar
            put("TT", 1);  // Trinidad & Tobago
            put("NC", 687);  // New Caledonia
            put("AN", 599);  // Netherlands Antilles
            put("TL", 670);  // East Timor
            put("GW", 245);  // Guinea-Bissau
            put("BA", 387);  // Bosnia & Herzegovina
            put("BI", 257);  // Burundi
            put("ID", 62);  // Indonesia
            put("TJ", 992);  // Tajikistan
            put("MX", 52);  // Mexico
            put("PG", 675);  // Papua New Guinea
            put("DK", 45);  // Denmark
            put("FK", 500);  // Falkland Islands
            put("NG", 234);  // Nigeria
            put("IR", 98);  // Iran
            put("LT", 370);  // Lithuania
            put("BY", 375);  // Belarus
            put("DJ", 253);  // Djibouti
            put("MO", 853);  // Macao
            put("SL", 232);  // Sierra Leone
            put("LK", 94);  // Sri Lanka
            put("TG", 228);  // Togo
            put("LC", 1);  // Saint Lucia
            put("MD", 373);  // Moldova
            put("SZ", 268);  // Swaziland
            put("ER", 291);  // Eritrea
            put("PL", 48);  // Poland
            put("GT", 502);  // Guatemala
            put("TW", 886);  // Taiwan
            put("EG", 20);  // Egypt
            put("NR", 674);  // Nauru
            put("MV", 960);  // Maldives
            put("UY", 598);  // Uruguay
            put("RE", 262);  // Reunion
            put("BD", 880);  // Bangladesh
            put("LR", 231);  // Liberia
            put("HK", 852);  // Hong Kong
            put("JM", 1);  // Jamaica
            put("KM", 269);  // Comoros
        }

    };

    /**
     * True for null or whitespace-only text. An empty string is not counted as blank, but it still
     * ends at 0 because the lookup finds no empty key.
     */
    private static boolean isBlank(String value) {
        return (value == null || ((value.length() > 0) && (value.trim().length() <= 0)));
    }

    /**
     * Returns the calling code, or 0 for null, blank or unknown input. No stored value is 0, so 0
     * works as the not-found signal. For example " us " gives 1 and "XX" gives 0.
     */
    public int getCallingCode(String ccode)
    {
        try {
            int code = 0;
            if (isBlank(ccode)) return 0;

            // Upper-casing uses the root locale, so lowercase input such as "it" matches its entry
            // whatever the default locale is.
            ccode = ccode.trim().toUpperCase(Locale.ROOT);
            if (_codes.containsKey(ccode)) {
                // containsKey is checked first and no stored value is null, so unboxing cannot
                // throw here.
                code = _codes.get(ccode);
            }
            return code;
        } catch (Exception ex) {
            return 0;
        }
    }
}
