package com.cynezo.android.jeeves.util;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import lombok.SneakyThrows;

import org.apache.commons.compress.compressors.gzip.GzipCompressorInputStream;
import org.apache.commons.io.IOUtils;

/**
 * <p>
 * File-related convenient utils
 * </p>
 * 
 */
public final class Files {

    private static final String LOG = "Jeeves";

    private Files() {

    }

    /**
     * <p>
     * Unzip gzip'ed <code>zipStream</code> & replace existing <code>rawFile</code>. Both streams are closed
     * afterwards.
     * </p>
     * 
     * @param zipStream
     *            the stream containing gzip'ed data
     * @param rawFile
     *            the unzipped content will be located here. All existing data will be deleted from this file
     */
    @SneakyThrows
    public static final void unzipAndReplaceFile(final InputStream zipStream, final File rawFile) {
        // Any existing file is deleted first so the output never mixes old and new content; the
        // delete result is not checked.
        if (rawFile.exists()) {
            if (Log.w(LOG)) {
                Log.w(LOG, "Deleting existing file " + rawFile);
            }
            rawFile.delete();
        }

        // Parent directories are created so the stream below can open a file in a new directory; a
        // null parent, as for a bare file name, fails here.
        rawFile.getParentFile().mkdirs();

        final BufferedOutputStream rawStream = new BufferedOutputStream(new FileOutputStream(rawFile));
        GzipCompressorInputStream gzipStream = null;
        try {
            gzipStream = new GzipCompressorInputStream(zipStream);
            IOUtils.copy(gzipStream, rawStream);
            // Closed here so that a failed final flush is thrown rather than dropped below.
            rawStream.close();
        } catch (IOException failAsRuntime) {
            // Rethrown unchanged; SneakyThrows lets the checked IOException leave without a throws
            // clause.
            throw failAsRuntime;
        } finally {
            // Both streams are closed even when copying fails, which also closes the caller's
            // zipStream through the gzip wrapper.
            IOUtils.closeQuietly(rawStream);
            IOUtils.closeQuietly(gzipStream);
        }
    }

}
