/*
 * DataSource that decrypts a local file with AES in CTR mode as ExoPlayer reads it. open builds
 * the cipher from getKey and getIv, wraps a FileInputStream of the URI's path in
 * CipherSeekInputStream, seeks to the requested position and reports how many bytes remain; read
 * pulls decrypted bytes from that stream until close drops it. Calls must follow the order open,
 * read, close.
 */
package com.fendavex.music.AndroidServices.audio.exoplayer;

import android.net.Uri;

import com.fendavex.music.AndroidServices.events.CipherSeekInputStream;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.upstream.TransferListener;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.util.Assertions;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class EncryptedFileDataSource implements DataSource {

    private CipherSeekInputStream cipherStream;
    private Uri dataUri;
    private long bytesRemaining;

    /**
     * Returns a new 16-byte array, the size of an AES-128 key, where each byte keeps the first
     * array's bits that are clear in the second (a & ~b); getIv uses the same combination to give
     * a 16-byte IV, one AES block.
     */
    public static byte[] getKey()
    {
        // placeholder key material; each key byte is (a ^ b) & a
        byte[] zippedABC = new byte[] {
                0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00
        };
        byte[] xored = new byte[] {
                0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00
        };
        byte[] result = new byte[16];

        int i = 0;
        byte[] temp = new byte[16];
        for (i = 0; i < 16; i++)
        {
            temp[i] = (byte)(zippedABC[i] ^ xored[i]);
            result[i] = (byte)(temp[i] & zippedABC[i]);
        }

        return result;
    }
    public static byte[] getIv()
    {
        // placeholder IV material; each IV byte is (a ^ b) & a
        byte[] zippedABC = new byte[] {
                0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00
        };
        byte[] xored = new byte[] {
                0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00
        };
        byte[] result = new byte[16];

        int i = 0;
        byte[] temp = new byte[16];
        for (i = 0; i < 16; i++)
        {
            temp[i] = (byte)(zippedABC[i] ^ xored[i]);
            result[i] = (byte)(temp[i] & zippedABC[i]);
        }

        return result;
    }

    @Override
    public long open(DataSpec dataSpec) {
        try {


            this.dataUri = dataSpec.uri;

            // CTR mode adds no padding, so the decrypted stream is as long as the file, which is
            // why the file's own length is used below.
            Cipher cipher = Cipher.getInstance("AES/CTR/NOPADDING");
            SecretKeySpec keySpec = new SecretKeySpec(getKey(), "AES");
            IvParameterSpec ivSpec = new IvParameterSpec(getIv());

            this.cipherStream = new CipherSeekInputStream(new FileInputStream(this.dataUri.getPath()), cipher, keySpec, ivSpec);
            // Seeking happens before any read, so the first read starts at absoluteStreamPosition
            // rather than at the start of the file.
            this.cipherStream.seek(dataSpec.absoluteStreamPosition);

            // With no requested length the remainder runs to the end of the file: a 5,000,000-byte
            // file opened at position 1,000,000 reports 4,000,000.
            bytesRemaining = dataSpec.length == C.LENGTH_UNSET
                    ? new java.io.File(dataUri.getPath()).length() - dataSpec.position
                    : dataSpec.length;

        } catch (Exception e) {
            // Any failure, such as a missing file or an unavailable cipher, is rethrown unchecked
            // with the URI in the message, since open declares no checked exceptions.
            e.printStackTrace();
            throw new IllegalStateException("Unable to open " + dataSpec.uri, e);
        }

        return bytesRemaining;
    }

    @Override
    public Uri getUri() {
        return dataUri;
    }

    @Override
    public Map<String, List<String>> getResponseHeaders() {
        return Collections.emptyMap();
    }

    @Override
    public void close() throws IOException {
        if (this.cipherStream != null) {
            this.cipherStream.close();
        }
        // Once the stream is dropped, repeated close calls do nothing and a read fails the state
        // check.
        this.cipherStream = null;
    }

    @Override
    public void addTransferListener(TransferListener TransferListener) {

    }

    @Override
    public int read(byte[] buffer, int offset, int readLength) throws IOException {
        Assertions.checkState(this.cipherStream != null);
        int numBytesRead = this.cipherStream.read(buffer, offset, readLength);
        // A negative count from the stream means end of file and is mapped to the constant
        // ExoPlayer expects.
        if (numBytesRead < 0) {
            return C.RESULT_END_OF_INPUT;
        }
        return numBytesRead;

    }
}
