// Stand-in for the app's backend (not the real service): the few countries it knows, by mobile
// country code (MCC), with their ISO codes, dialling prefix and whether broadcast radio is offered.
package stubserver;

import java.util.Locale;

final class Countries {
    // iso2, iso3, name, dialling prefix, mcc, broadcast radio available
    private static final String[][] ALL = {
            {"CY", "CYP", "Cyprus", "357", "280", "true"},
            {"GR", "GRC", "Greece", "30", "202", "true"},
            {"GB", "GBR", "United Kingdom", "44", "234", "true"},
            {"DE", "DEU", "Germany", "49", "262", "false"},
            {"IT", "ITA", "Italy", "39", "222", "false"},
            {"US", "USA", "United States", "1", "310", "false"}};

    private Countries() {
    }

    private static String[] by(int column, String value) {
        for (String[] c : ALL)
            if (c[column].equalsIgnoreCase(value == null ? "" : value.trim()))
                return c;
        return null;
    }

    /** The ISO2 code for an MCC, or the fallback when the MCC is unknown or empty. */
    static String fromMcc(String mcc, String fallback) {
        String[] c = by(4, mcc);
        return c == null ? fallback : c[0];
    }

    static String iso3(String iso2) {
        String[] c = by(0, iso2);
        return c == null ? "" : c[1];
    }

    static String name(String iso2) {
        String[] c = by(0, iso2);
        return c == null ? iso2 : c[2];
    }

    static int prefix(String iso2) {
        String[] c = by(0, iso2);
        return c == null ? 0 : Integer.parseInt(c[3]);
    }

    static boolean radio(String iso2) {
        String[] c = by(0, iso2);
        return c != null && Boolean.parseBoolean(c[5]);
    }

    static boolean eu(String iso2) {
        return !"US".equals(iso2.toUpperCase(Locale.ROOT));
    }
}
