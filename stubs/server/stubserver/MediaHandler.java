// Stand-in for the app's backend (not the real service): the files it serves — a short
// generated tone (PCM WAV, about 1 s) per track and station, small generated PNG pictures,
// and the legal pages. Nothing is read from disk; the audio is made at start-up.
package stubserver;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

class MediaHandler extends Handler {
    private static final int RATE = 8000;
    private final Map<String, byte[]> audio = new ConcurrentHashMap<>();

    MediaHandler(Data d) {
        super(d);
        for (Data.Track t : d.tracks.values())
            audio.put("tracks/" + t.id, wav(220 + (t.id % 24) * 20, RATE));
        for (Data.Station s : d.stations)
            audio.put("stations/" + s.id, wav(330 + s.genre * 40, 2 * RATE));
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
                    Data.utf8("<html><body><h1>" + title + "</h1><p>Stand-in document of the test backend.</p></body></html>"));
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
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            out.writeBytes("RIFF");
            out.writeInt(Integer.reverseBytes(36 + samples * 2));
            out.writeBytes("WAVEfmt ");
            out.writeInt(Integer.reverseBytes(16));
            out.writeShort(Short.reverseBytes((short) 1));
            out.writeShort(Short.reverseBytes((short) 1));
            out.writeInt(Integer.reverseBytes(RATE));
            out.writeInt(Integer.reverseBytes(RATE * 2));
            out.writeShort(Short.reverseBytes((short) 2));
            out.writeShort(Short.reverseBytes((short) 16));
            out.writeBytes("data");
            out.writeInt(Integer.reverseBytes(samples * 2));
            for (int i = 0; i < samples; i++) {
                double fade = Math.min(1, Math.min(i, samples - i) / (RATE * 0.05));
                short v = (short) (Math.sin(2 * Math.PI * hz * i / RATE) * 8000 * fade);
                out.writeShort(Short.reverseBytes(v));
            }
            return bytes.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A 32x32 PNG of one colour derived from the seed. */
    static byte[] png(int seed) {
        try {
            int size = 32;
            ByteArrayOutputStream raw = new ByteArrayOutputStream();
            try (DeflaterOutputStream z = new DeflaterOutputStream(raw)) {
                for (int y = 0; y < size; y++) {
                    z.write(0);
                    for (int x = 0; x < size; x++) {
                        z.write(64 + (seed & 0x7f));
                        z.write(64 + ((seed >> 8) & 0x7f));
                        z.write(64 + ((seed >> 16) & 0x7f));
                    }
                }
            }
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
            ByteArrayOutputStream header = new ByteArrayOutputStream();
            DataOutputStream h = new DataOutputStream(header);
            h.writeInt(size);
            h.writeInt(size);
            h.write(new byte[]{8, 2, 0, 0, 0});
            chunk(out, "IHDR", header.toByteArray());
            chunk(out, "IDAT", raw.toByteArray());
            chunk(out, "IEND", new byte[0]);
            return bytes.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void chunk(DataOutputStream out, String type, byte[] data) throws IOException {
        out.writeInt(data.length);
        byte[] t = type.getBytes("US-ASCII");
        out.write(t);
        out.write(data);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        out.writeInt((int) crc.getValue());
    }
}
