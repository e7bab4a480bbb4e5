/*
 * Turns a downloaded song file into the app's stored encrypted form and records it as completed.
 * decryptDownload drives the flow. decryptFile writes a temporary "_plain" file beside the
 * download. It either copies the bytes after a seven-byte marker, or RC4-decrypts the whole file
 * and drops its first seven output bytes. encryptFile then AES-CTR encrypts that temporary file
 * into the tracks directory under the unique id. registerDownloadedFile stores the result in the
 * data layer. The file steps log their exceptions instead of throwing them, so callers find
 * failures only through missing or short output files.
 */
package com.music.shared.services.EncryptDecryptStreaming;

import android.net.Uri;

import com.music.shared.dal.IMusicDataDal;
import com.music.shared.ioc.Factory;
import com.music.shared.logging.ILogger;
import com.music.shared.logging.ILoggerFactory;
import com.music.shared.model.DownloadStatus;
import com.music.shared.settings.IUserSettings;

import org.apache.commons.io.IOUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class EncryptDecryptHelper {
    /**
     * Shared by all the static methods; it is resolved when the class is initialised, so the
     * Factory must already be able to supply an ILoggerFactory at that point.
     */
    private static ILogger mLogger = Factory.resolve(ILoggerFactory.class).createLogger(EncryptDecryptHelper.class);

    /**
     * Streams the input file through an AES cipher into the output file; any exception, including
     * a bad key or IV, is logged and swallowed, leaving a missing or partial output for the caller
     * to detect.
     */
    public static void encryptFile(String inputFilePath, String outputFilePath, byte[] sessionKey, byte[] sessionIV) {

        FileInputStream in = null;
        FileOutputStream out = null;
        try {
            Cipher encrypt;
            // CTR mode without padding makes the ciphertext exactly as long as the plaintext,
            // which is what lets decryptDownload compare file lengths to confirm success.
            encrypt = Cipher.getInstance("AES/CTR/NOPADDING");
            byte[] encryptionKeyByteArray = sessionKey;
            byte[] encryptionKeyIV = sessionIV;
            SecretKeySpec encryptionKeySpec = new SecretKeySpec(encryptionKeyByteArray, "AES");
            IvParameterSpec encryptionIVSpec = new IvParameterSpec(encryptionKeyIV);
            // Throws, and so ends up in the catch below, unless the key is 16, 24 or 32 bytes long
            // and the IV is 16 bytes long.
            encrypt.init(Cipher.ENCRYPT_MODE, encryptionKeySpec, encryptionIVSpec);

            int read;
            // 524288 bytes is 512 KiB per read.
            int fileReadLength = 524288;
            byte bytes[] = new byte[fileReadLength];

            in = new FileInputStream(inputFilePath);
            out = new FileOutputStream(outputFilePath);
            CipherOutputStream outStream = new CipherOutputStream(out, encrypt);

            while ((read = in.read(bytes)) > 0) {
                outStream.write(bytes, 0, read);
            }

            // Closing the CipherOutputStream finishes the cipher and closes the underlying file
            // stream, so the output length is final before decryptDownload checks it.
            outStream.flush();
            outStream.close();
            in.close();

        } catch (Exception e) {
            mLogger.error("error on encrypting file " + inputFilePath, e);
        } finally {
            // These cover the paths where an exception skipped the closes above; on success they
            // close streams that are already closed.
            IOUtils.closeQuietly(in);
            IOUtils.closeQuietly(out);
        }
    }

    /**
     * Copies everything after the first seven bytes of the source file unchanged; used when the
     * file carries the plain-data marker.
     */
    private static void skipHeaderAndCopy(String encryptedSongFile, String probablyPlainSongFile) {
        FileInputStream inputStream = null;
        FileOutputStream outputStream = null;
        try {
            inputStream = new FileInputStream(encryptedSongFile);
            outputStream = new FileOutputStream(probablyPlainSongFile);

            final int fileReadLength = 524288;
            byte bytes[] = new byte[fileReadLength];

            int readingTotal = 0;
            final Integer headerFakeLength = 7;
            // The post-increment test runs the body for readingTotal values 0 through 6, which is
            // seven single-byte reads, matching the marker length.
            while (readingTotal++ < headerFakeLength)
                inputStream.read();//it was a header

            // readingTotal is reused here as the size of each chunk read.
            while ((readingTotal = inputStream.read(bytes)) > 0) {
                outputStream.write(bytes, 0, readingTotal);
            }

            outputStream.flush();
            outputStream.close();
            inputStream.close();
        } catch (Exception e) {
            mLogger.error("error on decrypting file in  path " + encryptedSongFile, e);
            // A partial output is removed so that decryptDownload's existence check treats the
            // file as failed.
            new File(probablyPlainSongFile).delete();
        } finally {
            IOUtils.closeQuietly(inputStream);
            IOUtils.closeQuietly(outputStream);
        }
    }

    /**
     * Produces the plain file either by a straight copy after the marker or by RC4 decryption; on
     * failure the output file is deleted rather than left partial.
     */
    private static void decryptFile(String encryptedSongFile, String probablyPlainSongFile) {
        // files starting with this header hold plain data after it
        byte[] checkingHeader = {0x1, 0x2, 0x9, 0x3, 0x4, 0x3, 0x7};
        byte[] readedHeader = new byte[checkingHeader.length];

        FileInputStream in = null;
        FileOutputStream f2 = null;
        try {
            Cipher cipher;
            cipher = Cipher.getInstance("RC4");
            String s1 = "RC4_KEY_PLACEHOLDER";
            SecretKeySpec secretKeySpec = new SecretKeySpec(s1.getBytes(), "RC4");
            cipher.init(Cipher.DECRYPT_MODE, secretKeySpec);

            in = new FileInputStream(encryptedSongFile);

            // Reads the first seven bytes one at a time; at end of file read() returns -1, which
            // the cast turns into a byte that is still compared like any other.
            for (Integer headerIndex = 0; headerIndex < checkingHeader.length; headerIndex++) {
                byte headerItem = (byte) in.read();
                readedHeader[headerIndex] = headerItem;
            }
            // The stream is closed because its position is now past the header; the RC4 path
            // reopens the file so the keystream starts at byte zero.
            in.close();

            // When the marker matches, the copy helper handles the file and this method returns at
            // once; the finally block still closes the stream, which is already closed.
            if (Arrays.equals(readedHeader, checkingHeader)) {
                skipHeaderAndCopy(encryptedSongFile, probablyPlainSongFile);
                return;
            }

            in = new FileInputStream(encryptedSongFile);//we have to open again as we closed

            // The cipher decrypts from the very start of the file, so the seven header bytes also
            // consume keystream before the audio data does.
            CipherInputStream f1 = new CipherInputStream(in, cipher);
            f2 = new FileOutputStream(probablyPlainSongFile);

            final int fileReadLength = 524288;
            byte bytes[] = new byte[fileReadLength];

            int readingTotal = 0;
            final Integer headerFakeLength = checkingHeader.length;
            // Discards the first seven decrypted bytes; the loop runs for values 0 through 6,
            // exactly as in skipHeaderAndCopy.
            while (readingTotal++ < headerFakeLength)
                f1.read();//it was a header

            while ((readingTotal = f1.read(bytes)) > 0) {
                f2.write(bytes, 0, readingTotal);
            }

            f2.flush();
            f2.close();
            f1.close();
        } catch (Exception e) {
            mLogger.error("error on decrypting file in  path " + encryptedSongFile, e);
            // Deleting the output here makes decryptDownload report failure through its existence
            // check.
            new File(probablyPlainSongFile).delete();
        } finally {
            IOUtils.closeQuietly(in);
            IOUtils.closeQuietly(f2);
        }
    }

    /**
     * Returns false if no plain file was produced or the re-encrypted file's length differs from
     * it; otherwise it deletes the download and the temporary file, registers the track, and
     * returns true.
     */
    public static boolean decryptDownload(Uri encryptedDownloadedFile, String uniqueId, byte[] encryptKeyByte, byte[] encryptIvByte) {
        boolean succes = false;

        // A temporary file named after the download path with "_plain" appended.
        String publicSongUniqueName = encryptedDownloadedFile.getPath() + "_plain";
        IUserSettings userSettings = Factory.resolve(IUserSettings.class);

        decryptFile(encryptedDownloadedFile.getPath(), publicSongUniqueName);
        File plainFile = new File(publicSongUniqueName);
        if (plainFile.exists() == false) {//decryption produced no plain file
            succes = false;
        } else {
            final String finalPublicFile = userSettings.getTracksDirectory() + uniqueId;
            encryptFile(publicSongUniqueName, finalPublicFile, encryptKeyByte, encryptIvByte);
            // AES-CTR keeps the length unchanged, so any difference means encryptFile failed or
            // stopped early; only the temporary plain file is removed in that case.
            if (new File(finalPublicFile).length() != plainFile.length()) {//re-encryption did not complete
                plainFile.delete();
                return false;
            }

            // The downloaded file is deleted only after re-encryption has been confirmed.
            File readableFile = new File(encryptedDownloadedFile.getPath());
            readableFile.delete();

            plainFile.delete();
            succes = true;

            registerDownloadedFile(uniqueId, userSettings);
        }

        return succes;
    }

    /**
     * Integer.valueOf throws NumberFormatException for a non-numeric id, and nothing here or in
     * decryptDownload catches it.
     */
    private static void registerDownloadedFile(String uniqueId, IUserSettings userSettings) {
        IMusicDataDal musicDataDal = Factory.resolve(IMusicDataDal.class);
        final String finalPublicFile = userSettings.getTracksDirectory() + uniqueId;
        // The stored size is read from the re-encrypted file that encryptFile has just written.
        musicDataDal.updateDownloadStatus(Integer.valueOf(uniqueId), DownloadStatus.Completed, getEncryptionType(), finalPublicFile, new File(finalPublicFile).length());
    }

    /**
     * Stored with each completed download so that records show which encryption scheme their files
     * use.
     */
    public static int getEncryptionType() {
        return 2;//current encryption version.
    }
}
