/*
 * Supplies FileDownloader with an output stream that encrypts downloaded bytes with AES/CTR before
 * they reach the file. The key and IV come from EncryptedFileDataSource. The factory builds one
 * stream per file. The constructor opens the file and initialises the cipher, and every write then
 * goes through CipherFileOutputStream in order. The counter starts at the IV for byte 0, which
 * matches the counter arithmetic in CipherSeekInputStream.seek.
 */
package com.fendavex.music.AndroidServices.events;

import com.fendavex.music.AndroidServices.audio.exoplayer.EncryptedFileDataSource;
import com.music.shared.ioc.Factory;
import com.music.shared.logging.ILogger;
import com.music.shared.logging.ILoggerFactory;

import com.liulishuo.filedownloader.stream.FileDownloadOutputStream;
import com.liulishuo.filedownloader.util.FileDownloadHelper.OutputStreamCreator;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class EncryptedFileOutputStream implements FileDownloadOutputStream {
    private ILogger log = Factory.get(ILoggerFactory.class).createLogger("MyFileDownloadOutputStream");

    public static class EncryptedFileOutputStreamFactory implements OutputStreamCreator {
        @Override
        public FileDownloadOutputStream create(File file) throws IOException {
            return new EncryptedFileOutputStream(file);
        }

        // FileDownloader 1.7 refuses a stream without seek even for its single connection, and
        // seeks that connection to its start offset: only a start from 0 is taken (see seek).
        @Override
        public boolean supportSeek() {
            return true;
        }
    }

    private FileOutputStream fileStream;
    private CipherFileOutputStream cipherStream;

    /**
     * Does nothing, so the file grows only as encrypted bytes are written.
     */
    @Override
    public void setLength(long offset) {
    }

    @Override
    public void flushAndSync() throws IOException {
        log.debug("MyFileDownloadOutputStream flush " + this.toString());
        // The cipher stream is flushed first so the bytes it has passed on are in the file before
        // the descriptor is synced to disk.
        this.cipherStream.flush();
        this.fileStream.getFD().sync();
    }

    @Override
    public void seek(long offset) throws IOException {
        // Only offset 0 is accepted, because this stream's counter starts at the IV and is never
        // moved; any resume point throws.
        if (offset != 0)
            throw new IOException("seek is not supported");
    }

    @Override
    public void close() throws IOException {
        log.debug("MyFileDownloadOutputStream close " + this.toString());
        // Closing the cipher stream finalises the cipher and closes the file stream too, so the
        // second close has no further effect.
        this.cipherStream.close();
        this.fileStream.close();
    }

    @Override
    public void write(byte[] buffer, int offset, int length) throws IOException {
        this.cipherStream.write(buffer, offset, length);
    }

    private EncryptedFileOutputStream(File file) throws IOException {
        try {
            log.debug("MyFileDownloadOutputStream " + file.getAbsolutePath() + " " + this.toString());

            // Without padding the ciphertext is as long as the plaintext, so byte offsets map one
            // to one between the two.
            Cipher c = Cipher.getInstance("AES/CTR/NOPADDING");
            SecretKeySpec key = new SecretKeySpec(EncryptedFileDataSource.getKey(), "AES");
            IvParameterSpec iv = new IvParameterSpec(EncryptedFileDataSource.getIv());
            c.init(Cipher.ENCRYPT_MODE, key, iv);

            // Opened without append, so an existing file is truncated and encryption starts at
            // byte 0 under the initial counter.
            this.fileStream = new FileOutputStream(file);
            this.cipherStream = new CipherFileOutputStream(this.fileStream, c, key, iv);

            this.fileStream.getFD().sync();
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure, such as an unavailable cipher or a wrong key length, is rethrown as
            // IOException to fit the interface.
            throw new IOException(e);
        }
    }
}
