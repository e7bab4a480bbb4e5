/*
 * Subclasses CipherOutputStream, so bytes written pass through the given cipher before they reach
 * the file stream. The caller must pass a cipher that is already initialised, as
 * EncryptedFileOutputStream does. write hands its arguments to the superclass unchanged.
 */
package com.fendavex.music.AndroidServices.events;

import java.io.FileOutputStream;
import java.io.IOException;

import javax.crypto.Cipher;
import javax.crypto.CipherOutputStream;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

class CipherFileOutputStream extends CipherOutputStream {
	private FileOutputStream file;

	CipherFileOutputStream(FileOutputStream os, Cipher c, SecretKeySpec key, IvParameterSpec iv) {
		super(os, c);
		this.file = os;
	}

	@Override
	public void write(byte[] buffer, int byteOffset, int byteCount) throws IOException {
		super.write(buffer, byteOffset, byteCount);
	}
}
