/*
 * Decrypts an AES-CTR stream the way CipherInputStream does, and can also jump forward. To do so
 * it skips the raw source and re-initialises the shared cipher at the counter for the target byte.
 * Reads go through the superclass, so after a seek they use the moved keystream.
 */
package com.fendavex.music.AndroidServices.events;

import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import com.fendavex.music.AndroidServices.audio.exoplayer.EncryptedFileDataSource;

public class CipherSeekInputStream extends CipherInputStream  {
	/**
	 * Taken from the key length, so the key's byte count sets both the block index and the counter
	 * width below.
	 */
	private static final int blockSize = EncryptedFileDataSource.getKey().length;

	private InputStream source;
	private Cipher cipher;
	private SecretKeySpec key;
	private IvParameterSpec iv;

	public CipherSeekInputStream(InputStream inputStream, Cipher c, SecretKeySpec key, IvParameterSpec iv) {
        super(inputStream, c);
        this.source = inputStream;
        this.cipher = c;
        this.key = key;
        this.iv = iv;
    }

	@Override
	public int available() throws IOException {
		return source.available();
	}

	// skips the source and moves the CTR counter to the block holding the new position
	public long seek(long position) throws IOException {
		// The source skips relative to where it is now, but the counter is counted from the IV, so
		// the two agree only when seeking from the start of the stream.
		long result = source.skip(position);
		try {
			// Example with 16-byte blocks: position 40 gives off = 8 and blocks = 2, so the
			// counter is IV + 2 and 8 keystream bytes are then discarded.
			int off = (int) (position % blockSize);
			long blocks = (position - off) / blockSize;

			BigInteger ivInteger = new BigInteger(1, iv.getIV());
			ivInteger = ivInteger.add(BigInteger.valueOf(blocks));
			byte[] ivResult = ivInteger.toByteArray();

			IvParameterSpec ivSpec;
			// toByteArray drops leading zero bytes, so a short result is left-padded back to
			// blockSize; a longer one keeps only its last blockSize bytes.
			if (ivResult.length < blockSize) {
				byte[] aux = new byte[blockSize];
				System.arraycopy(ivResult, 0, aux, blockSize - ivResult.length, ivResult.length);
				ivSpec = new IvParameterSpec(aux);
			} else {
				ivSpec = new IvParameterSpec(ivResult, ivResult.length - blockSize, blockSize);
			}

			// ENCRYPT_MODE also decrypts here, because CTR XORs the same keystream either way.
			cipher.init(Cipher.ENCRYPT_MODE, key, ivSpec);

			// Passing off zero bytes through the cipher moves the keystream to the right byte
			// inside the block; the keystream copy is then zeroed.
			byte[] skipArray = new byte[off];
			cipher.update(skipArray, 0, off, skipArray);
			Arrays.fill(skipArray, (byte) 0);
			return result;
		} catch (Exception e) {
		}
		return 0;
    }

	@Override
	public int read(byte[] b, int off, int len) throws IOException {

        return super.read(b, off, len);
    }
}
