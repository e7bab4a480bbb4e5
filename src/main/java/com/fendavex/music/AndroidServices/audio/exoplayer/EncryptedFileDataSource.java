package com.fendavex.music.AndroidServices.audio.exoplayer;

import android.net.Uri;

import com.fendavex.music.AndroidServices.events.CipherSeekInputStream;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.q0.b0;
import com.google.android.exoplayer2.q0.j_2;
import com.google.android.exoplayer2.q0.k;
import com.google.android.exoplayer2.q0.m;
import com.google.android.exoplayer2.r0.e_2;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class EncryptedFileDataSource implements k {

    private CipherSeekInputStream cipherStream;
    private Uri dataUri;
    private long bytesRemaining;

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
    public long a(m dataSpec) {
        try {


            this.dataUri = dataSpec.a;

            Cipher cipher = Cipher.getInstance("AES/CTR/NOPADDING");
            SecretKeySpec keySpec = new SecretKeySpec(getKey(), "AES");
            IvParameterSpec ivSpec = new IvParameterSpec(getIv());

            this.cipherStream = new CipherSeekInputStream(new FileInputStream(this.dataUri.getPath()), cipher, keySpec, ivSpec);
            this.cipherStream.seek(dataSpec.d);

            bytesRemaining = dataSpec.f == C.LENGTH_UNSET
                    ? new java.io.File(dataUri.getPath()).length() - dataSpec.e
                    : dataSpec.f;

        } catch (Exception e) {
            e.printStackTrace();
        }

        return bytesRemaining;
    }

    @Override
    public Uri b() {
        return dataUri;
    }

    @Override
    public Map<String, List<String>> a() {
        return j_2.a(this);
    }

    @Override
    public void close() throws IOException {
        this.cipherStream.close();
        this.cipherStream = null;
    }

    @Override
    public void a(b0 b0) {

    }

    @Override
    public int read(byte[] buffer, int offset, int readLength) throws IOException {
        e_2.b(this.cipherStream != null);
        int numBytesRead = this.cipherStream.read(buffer, offset, readLength);
        if (numBytesRead < 0) {
            return C.RESULT_END_OF_INPUT;
        }
        return numBytesRead;

    }
}
