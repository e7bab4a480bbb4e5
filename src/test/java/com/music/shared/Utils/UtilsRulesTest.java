/*
 * Checks shared utility rules without starting an app. It compares RC4Encrypter's output with an
 * RC4 computed inside the test and checks that rc4 decrypts it back. It checks TimeUtils parsing,
 * formatting and minute arithmetic. It checks the unit RelativeDateTime picks for a gap.
 */
package com.music.shared.Utils;

import android.util.Base64;

import org.junit.Test;

import java.nio.charset.StandardCharsets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

public class UtilsRulesTest {

    @Test
    public void rc4EncryptsWithTheAppKeyAndDecryptsBack() {
        String value = "fcm-token:APA91b";
        // Line breaks are stripped from encrypt's Base64, because the expected text below is built
        // with NO_WRAP.
        String sent = RC4Encrypter.encrypt(value, 0).replace("\n", "");

        // independent RC4 (key schedule + keystream) with the app's key
        byte[] key = "RC4_KEY_PLACEHOLDER".getBytes(StandardCharsets.UTF_8);
        int[] s = new int[256];
        for (int i = 0; i < 256; i++) s[i] = i;
        // Key schedule: each of the 256 slots is swapped with one chosen by the running sum of j,
        // the slot and the key byte, with the key repeating over its length.
        for (int i = 0, j = 0; i < 256; i++) {
            j = (j + s[i] + (key[i % key.length] & 0xff)) & 0xff;
            int t = s[i]; s[i] = s[j]; s[j] = t;
        }
        byte[] data = value.getBytes(StandardCharsets.UTF_8);
        byte[] expected = new byte[data.length];
        // Keystream: i steps by one, j adds s[i], the two entries swap, and the byte at s[i]+s[j]
        // mod 256 is XORed into the data.
        for (int n = 0, i = 0, j = 0; n < data.length; n++) {
            i = (i + 1) & 0xff;
            j = (j + s[i]) & 0xff;
            int t = s[i]; s[i] = s[j]; s[j] = t;
            expected[n] = (byte) (data[n] ^ s[(s[i] + s[j]) & 0xff]);
        }
        assertEquals(Base64.encodeToString(expected, Base64.NO_WRAP), sent);
        assertFalse(sent.contains(value));

        // rc4 takes no key here and still recovers the text, because applying RC4 twice with the
        // same key returns the input.
        byte[] back = RC4Encrypter.rc4(Base64.decode(sent, Base64.DEFAULT));
        assertEquals(value, new String(back, StandardCharsets.UTF_8));
    }

    @Test
    public void timeUtilsReadsAndWritesTheStoredAndServerForms() {
        TimeUtils stored = TimeUtils.parse("2024-03-05 14:30:12");
        assertEquals("2024-03-05 14:30:12", TimeUtils.format(stored));
        // the server's ISO text, as DateTimeDeserializer passes it on
        TimeUtils server = TimeUtils.parse("2024-03-05T14:30:12.345".replace("T", " "));
        // The two times differ only in the .345 fraction, so difference is in milliseconds.
        assertEquals(345, TimeUtils.difference(stored, server));
        assertNull(TimeUtils.parse("not a date"));
        // the settings fallback keeps its value through format and parse
        TimeUtils fallback = new TimeUtils().offset(10);
        assertEquals(fallback, TimeUtils.parse(TimeUtils.format(fallback)));
        // 150 minutes is 9,000,000 ms, which is 2.5 hours; toHours truncates that to 2.
        assertEquals(2, TimeUtils.toHours(TimeUtils.difference(stored, stored.plus(150))));
    }

    @Test
    public void relativeTimeTakesTheLargestWholeUnit() {
        TimeUtils created = TimeUtils.parse("2024-01-10 08:00:00");
        // 90 minutes holds one whole hour, so the unit is HOURS with value 1.
        RelativeDateTime rdt = RelativeDateTime.between(created, created.plus(90));
        assertEquals(RelativeDateTime.Unit.HOURS, rdt.getUnit());
        assertEquals(1, rdt.getValue());
        assertEquals(RelativeDateTime.Unit.DAYS, RelativeDateTime.between(created, created.plus(3 * 24 * 60)).getUnit());
        // 2024-01-10 to 2025-03-10 is one year and two months, so the unit is YEARS with value 1.
        RelativeDateTime later = RelativeDateTime.between(created, TimeUtils.parse("2025-03-10 08:00:00"));
        assertEquals(RelativeDateTime.Unit.YEARS, later.getUnit());
        assertEquals(1, later.getValue());
        // Zero elapsed time gives NOW.
        assertEquals(RelativeDateTime.Unit.NOW, RelativeDateTime.between(created, created).getUnit());
    }
}
