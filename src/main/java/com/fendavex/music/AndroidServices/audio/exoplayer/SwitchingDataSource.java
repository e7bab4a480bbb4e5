/*
 * DataSource that picks, on each open, between a decrypting source for local file URIs and the
 * wrapped default source for everything else, then forwards read, getUri, getResponseHeaders and
 * close to the one chosen. currentSource holds that choice between open and close, so calls must
 * run open, reads, close in turn.
 */
package com.fendavex.music.AndroidServices.audio.exoplayer;

import android.content.Context;
import android.net.Uri;

import com.google.android.exoplayer2.upstream.TransferListener;
import com.google.android.exoplayer2.upstream.ContentDataSource;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.upstream.FileDataSource;
import com.google.android.exoplayer2.upstream.RawResourceDataSource;
import com.google.android.exoplayer2.util.Assertions;
import com.google.android.exoplayer2.util.Util;
import com.google.android.exoplayer2.ParserException;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class SwitchingDataSource implements DataSource {
    private final DataSource defaultSource;
    /**
     * Created once per instance and reused for every local file this instance opens.
     */
    private final DataSource encryptedSource;

    private DataSource currentSource;

    public SwitchingDataSource(Context context, DataSource defaultSource) {
        Assertions.checkNotNull(defaultSource);
        this.defaultSource = defaultSource;
        this.encryptedSource = new EncryptedFileDataSource();
    }

    @Override
    public void addTransferListener(TransferListener TransferListener) {

    }

    @Override
    public long open(DataSpec dataSpec) throws com.google.android.exoplayer2.upstream.AssetDataSource.AssetDataSourceException, ContentDataSource.ContentDataSourceException, FileDataSource.FileDataSourceException, RawResourceDataSource.RawResourceDataSourceException, ParserException, IOException {
        // Opening a second time without a close in between fails here.
        Assertions.checkState(currentSource == null);
        // local file URIs are read through the decrypting source
        if(Util.isLocalFileUri(dataSpec.uri))
            currentSource = encryptedSource;
        else
            currentSource = defaultSource;
        // The returned length comes from the chosen source, so an encrypted file reports its own
        // remaining byte count.
        return currentSource.open(dataSpec);
    }

    @Override
    public Uri getUri() {
        // Null before open and after close.
        return currentSource == null ? null : currentSource.getUri();
    }

    @Override
    public Map<String, List<String>> getResponseHeaders() {
        // ExoPlayer 2.19 reads the headers (ICY) of every source: "none" is an empty map.
        return currentSource == null ? Collections.<String, List<String>>emptyMap() : currentSource.getResponseHeaders();
    }

    @Override
    public void close() throws IOException {
        if (currentSource != null) {
            try {
                // The finally clears the choice even when the inner close throws, so the next open
                // passes the state check.
                currentSource.close();
            } finally {
                currentSource = null;
            }
        }
    }

    @Override
    public int read(byte[] buffer, int offset, int readLength) throws IOException {
        // Valid only between open and close; with no current source this throws a
        // NullPointerException.
        return currentSource.read(buffer, offset, readLength);
    }
}
