// Stand-in for AndroidX font helpers.
package compat;

import android.content.Context;
import android.net.Uri;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.file.Paths;

public class CompatUtils {
    public static String sectionName(String name) { return name.length() <= 127 ? name : name.substring(0, 127); }

    /**
     * Ignores context and maps the path directly, where AndroidX TypefaceCompatUtil opens the uri
     * through the content resolver.
     */
    public static MappedByteBuffer mmap(Context context, Uri uri) throws IOException {
        try (FileChannel ch = FileChannel.open(Paths.get(uri.getPath()))) {
            return ch.map(FileChannel.MapMode.READ_ONLY, 0, ch.size());
        }
    }

    // Returns a slice of the OpenType "meta" table.
    public static ByteBuffer readMetadata(MappedByteBuffer font) throws IOException {
        ByteBuffer buf = font.duplicate(); // big-endian by default
        int n = buf.limit() < 12 ? 0 : buf.getShort(4) & 0xFFFF;
        for (int rec = 12; n-- > 0 && rec + 16 <= buf.limit(); rec += 16) {
            if (buf.getInt(rec) != 0x6D657461) continue;
            long off = buf.getInt(rec + 8) & 0xFFFFFFFFL, len = buf.getInt(rec + 12) & 0xFFFFFFFFL;
            if (off + len > buf.limit()) break;
            return buf.position((int) off).limit((int) (off + len)).slice();
        }
        throw new IOException("Cannot read metadata.");
    }
}
