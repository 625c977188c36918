// Stand-in for the exoplayer2 media engine (outside code that no registry here serves): loads data
// through a data source and parses it.
package com.google.android.exoplayer2.upstream;

import android.net.Uri;

import com.google.android.exoplayer2.C;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public final class ParsingLoadable {
    public interface Parser<T> {
        T parse(Uri uri, InputStream inputStream) throws IOException;
    }

    private ParsingLoadable() {}

    /** Reads the data at uri through dataSource and returns what parser makes of it. */
    public static <T> T load(DataSource dataSource, Parser<? extends T> parser, Uri uri, int type) throws IOException {
        // The type argument is ignored, and the data is read whole into memory before parsing,
        // where the engine streams it to the parser.
        DataSpec dataSpec = new DataSpec(uri);
        byte[] data = readAll(dataSource, dataSpec);
        return parser.parse(uri, new ByteArrayInputStream(data));
    }

    /** Opens dataSpec with dataSource, reads it to the end and closes the source. */
    public static byte[] readAll(DataSource dataSource, DataSpec dataSpec) throws IOException {
        try {
            dataSource.open(dataSpec);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[16 * 1024];
            int read;
            while ((read = dataSource.read(buffer, 0, buffer.length)) != C.RESULT_END_OF_INPUT) {
                out.write(buffer, 0, read);
            }
            return out.toByteArray();
        } finally {
            dataSource.close();
        }
    }
}
