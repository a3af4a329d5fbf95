package com.capacitorjs.plugins.oppo;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Saves a picture into the public Pictures folder and has the media scanner add it to the gallery.
 */
public final class ImageSaver {
    private ImageSaver() {
    }

    /**
     * @param listener told when the scan has finished; may be null
     * @return the saved file
     * @throws IOException when the file can't be written
     */
    public static File saveStream(InputStream stream, Context context, String name,
                                  MediaScannerConnection.OnScanCompletedListener listener) throws IOException {
        // An existing file of that name is overwritten. The stream is read to its end but not
        // closed here.
        File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), name);
        try (OutputStream out = new FileOutputStream(file)) {
            byte[] buf = new byte[8192];
            int n;
            while ((n = stream.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
        }
        // A null mime type lets the scanner judge by extension. The scan runs in the background,
        // so the file is returned before the listener is told.
        MediaScannerConnection.scanFile(context, new String[]{file.getAbsolutePath()}, null, listener);
        return file;
    }
}
