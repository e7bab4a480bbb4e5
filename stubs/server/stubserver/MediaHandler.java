// Stand-in for the app's backend (not the real service): the files it serves — a short
// generated tone (PCM WAV, about 1 s) per track and station, small generated PNG pictures,
// and the legal pages. Nothing is read from disk; the audio is made at start-up.
package stubserver;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

class MediaHandler extends Handler {
    private static final int RATE = 8000;
    private final Map<String, byte[]> audio = new ConcurrentHashMap<>();

    MediaHandler(Data d) {
        super(d);
        for (Data.Track t : d.tracks.values())
            audio.put("tracks/" + t.id, wav(220 + (t.id % 24) * 20, RATE));
        for (Data.Station s : d.stations)
            audio.put("stations/" + s.id(), wav(330 + s.genre() * 40, 2 * RATE));
    }

    @Override
    void register(StubServer s) {
        s.routePrefix("/media/tracks/", this::audio);
        s.routePrefix("/media/stations/", this::audio);
        s.routePrefix("/media/images/", r -> new StubServer.Raw("image/png", png(r.path.hashCode())));
        s.routePrefix("/legal/", r -> {
            String name = r.path.substring("/legal/".length()).replace(".html", "");
            String title = name.equals("termsofuse") ? "Terms of use" : name.equals("privacypolicy") ? "Privacy policy" : null;
            return title == null ? null : new StubServer.Raw("text/html; charset=utf-8",
                    ("<html><body><h1>" + title + "</h1><p>Stand-in document of the test backend.</p></body></html>").getBytes(StandardCharsets.UTF_8));
        });
    }

    /** /media/{tracks|stations}/{id}.wav; null (404) for an unknown one. */
    private Object audio(StubServer.Req r) {
        String key = r.path.substring("/media/".length()).replace(".wav", "");
        byte[] b = audio.get(key);
        return b == null ? null : new StubServer.Raw("audio/wav", b);
    }

    /** A mono 16-bit PCM WAV of a sine tone with soft ends. */
    static byte[] wav(int hz, int samples) {
        ByteBuffer b = ByteBuffer.allocate(44 + samples * 2).order(ByteOrder.LITTLE_ENDIAN);
        b.put(ascii("RIFF")).putInt(36 + samples * 2).put(ascii("WAVEfmt ")).putInt(16).putShort((short) 1).putShort((short) 1)
                .putInt(RATE).putInt(RATE * 2).putShort((short) 2).putShort((short) 16).put(ascii("data")).putInt(samples * 2);
        for (int i = 0; i < samples; i++) {
            double fade = Math.min(1, Math.min(i, samples - i) / (RATE * 0.05));
            b.putShort((short) (Math.sin(2 * Math.PI * hz * i / RATE) * 8000 * fade));
        }
        return b.array();
    }

    /** A 32x32 PNG of one colour derived from the seed. */
    static byte[] png(int seed) {
        int size = 32;
        byte[] raw = new byte[size * (1 + 3 * size)];
        for (int i = 0; i < raw.length; i++)
            raw[i] = i % (1 + 3 * size) == 0 ? 0 : (byte) (64 + ((seed >> (8 * ((i % (1 + 3 * size) - 1) % 3))) & 0x7f));
        Deflater z = new Deflater();
        z.setInput(raw);
        z.finish();
        byte[] packed = new byte[raw.length + 64];
        packed = Arrays.copyOf(packed, z.deflate(packed));
        ByteBuffer b = ByteBuffer.allocate(8 + 25 + 12 + packed.length + 12);
        b.put(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        chunk(b, "IHDR", ByteBuffer.allocate(13).putInt(size).putInt(size).put(new byte[]{8, 2, 0, 0, 0}).array());
        chunk(b, "IDAT", packed);
        chunk(b, "IEND", new byte[0]);
        return b.array();
    }

    private static void chunk(ByteBuffer b, String type, byte[] data) {
        CRC32 crc = new CRC32();
        crc.update(ascii(type));
        crc.update(data);
        b.putInt(data.length).put(ascii(type)).put(data).putInt((int) crc.getValue());
    }

    private static byte[] ascii(String s) {
        return s.getBytes(StandardCharsets.US_ASCII);
    }
}
