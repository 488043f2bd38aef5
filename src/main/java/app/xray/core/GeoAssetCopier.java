/*
 * Copies the geoip.dat and geosite.dat entries at the root of the app's assets into the app's
 * private files directory, replacing any copies already there. One shared instance is exposed, and
 * the copy method is synchronized on it, so concurrent callers run one after another rather than
 * writing the same files at once. Each file is streamed in 1 KB chunks, and an I/O failure on
 * either file stops the loop and is thrown to the caller.
 */
package app.xray.core;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public final class GeoAssetCopier {
    public static final GeoAssetCopier instance = new GeoAssetCopier();

    public final synchronized void copyGeoAssets(Context context) throws IOException {
        AssetManager assets = context.getAssets();
        // Lists the asset root. A null listing means nothing is copied and the method returns
        // quietly. Any other names are skipped, and the two data files are copied in the order the
        // listing gives.
        String[] strArrList = assets.list("");
        if (strArrList == null) {
            return;
        }
        for (String str : strArrList) {
            if ("geoip.dat".equals(str) || "geosite.dat".equals(str)) {
                InputStream inputStreamOpen = null;
                FileOutputStream fileOutputStream = null;
                try {
                    try {
                        inputStreamOpen = assets.open(str);
                        // The files directory is created if it is absent so the output stream
                        // below can open, and FileOutputStream truncates an existing file of the
                        // same name.
                        File filesDir = context.getFilesDir();
                        if (!filesDir.exists()) {
                            filesDir.mkdirs();
                        }
                        String absolutePath = filesDir.getAbsolutePath();
                        File file = new File(absolutePath, str);
                        fileOutputStream = new FileOutputStream(file);
                        byte[] bArr = new byte[1024];
                        while (true) {
                            // read returns how many bytes it filled, up to 1024, and -1 at the
                            // end; for example, a 2500-byte asset is written as 1024, 1024 and 452
                            // bytes.
                            int i = inputStreamOpen.read(bArr);
                            if (i == -1) {
                                break;
                            } else {
                                fileOutputStream.write(bArr, 0, i);
                            }
                        }
                    } catch (IOException e) {
                        // An I/O error on one file is printed, its streams are closed and the error
                        // goes to the caller, so no partial copy is used.
                        e.printStackTrace();
                        if (inputStreamOpen != null) {
                            try {
                                inputStreamOpen.close();
                            } catch (IOException e2) {
                                e2.printStackTrace();
                            }
                        }
                        if (fileOutputStream != null) {
                            try {
                                fileOutputStream.close();
                            } catch (IOException e5) {
                                e5.printStackTrace();
                            }
                        }
                        throw e;
                    }
                } catch (Throwable th) {
                    // Any other error leaving the inner block also closes whichever streams were
                    // opened and is rethrown unchanged.
                    if (inputStreamOpen != null) {
                        try {
                            inputStreamOpen.close();
                        } catch (IOException e3) {
                            e3.printStackTrace();
                        }
                    }
                    if (fileOutputStream != null) {
                        try {
                            fileOutputStream.close();
                        } catch (IOException e4) {
                            e4.printStackTrace();
                        }
                    }
                    throw th;
                }
                // On success both streams are closed, and a failure to close is only printed, so
                // the copy still counts as done and the loop moves on.
                try {
                    inputStreamOpen.close();
                } catch (IOException e6) {
                    e6.printStackTrace();
                }
                try {
                    fileOutputStream.close();
                } catch (IOException e7) {
                    e7.printStackTrace();
                }
            }
        }
    }
}
