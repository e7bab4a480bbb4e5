/*
 * Answers the equalizer's default-parameter queries from a table built once at class load. The key
 * is the query's int parameters concatenated as bytes, and each entry holds the value bytes the
 * effect reads back. A query with no entry comes back as an empty Optional.
 */
package com.fendavex.music.activities;

import android.media.audiofx.AudioEffect;
import android.media.audiofx.Equalizer;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowEqualizer;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

/** The equalizer a device hands in: five bands from 60 Hz to 14 kHz, -15..+15 dB, two presets (Robolectric's has none). */
@Implements(Equalizer.class)
public class DeviceEqualizer extends ShadowEqualizer {
    /**
     * Band centers are in millihertz; the array's length gives the band count of five.
     */
    private static final int[] CENTER_MILLIHERTZ = {60000, 230000, 910000, 3600000, 14000000};
    private static final String[] PRESETS = {"Normal", "Rock"};
    private static final Map<ByteBuffer, ByteBuffer> DEVICE = new HashMap<>();

    static {
        // Uses AudioEffect's own converters, so the byte order matches the way the effect decodes
        // values.
        put(key(0), AudioEffect.shortToByteArray((short) CENTER_MILLIHERTZ.length));
        // The level range -1500..1500 is the ±15 dB of the class comment in hundredths of a dB.
        put(key(1), AudioEffect.concatArrays(AudioEffect.shortToByteArray((short) -1500), AudioEffect.shortToByteArray((short) 1500)));
        for (int band = 0; band < CENTER_MILLIHERTZ.length; band++) {
            // Per-band keys append the band index, so key(3, 4) is eight bytes and maps to
            // 14000000.
            put(key(2, band), AudioEffect.shortToByteArray((short) 0));
            put(key(3, band), AudioEffect.intToByteArray(CENTER_MILLIHERTZ[band]));
        }
        put(key(6), AudioEffect.shortToByteArray((short) 0));
        put(key(7), AudioEffect.shortToByteArray((short) PRESETS.length));
        for (int preset = 0; preset < PRESETS.length; preset++)
            put(key(8, preset), PRESETS[preset].getBytes(StandardCharsets.ISO_8859_1));
    }

    /**
     * Joins each int's four bytes in argument order; called with no arguments it gives an empty
     * key.
     */
    private static byte[] key(int... params) {
        byte[] key = new byte[0];
        for (int p : params)
            key = AudioEffect.concatArrays(key, AudioEffect.intToByteArray(p));
        return key;
    }

    private static void put(byte[] key, byte[] value) {
        // ByteBuffer equals and hashCode compare the remaining bytes, so a query buffer holding
        // the same bytes finds the entry.
        DEVICE.put(ByteBuffer.wrap(key), ByteBuffer.wrap(value).asReadOnlyBuffer());
    }

    @Override
    protected Optional<ByteBuffer> getDefaultParameter(ByteBuffer parameter) {
        return Optional.ofNullable(DEVICE.get(parameter));
    }
}
