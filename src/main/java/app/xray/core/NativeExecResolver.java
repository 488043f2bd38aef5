/*
 * Finds a runnable libxray.so and builds the command line that launches it. resolve tries, in
 * order, the app's native library directory, a cached copy under the code cache directory, an
 * ABI-specific copy in the assets, and lib/<abi>/libxray.so inside the base and split APKs,
 * extracting the last two into the cache. The copy in the native library directory runs directly,
 * while every other copy is flagged to be started through the system dynamic linker, which
 * buildLaunchCommand picks from the binary's ELF header. Failures are recorded in lastError, and
 * resolve returns null when no source works.
 */
package app.xray.core;

import cmdline.ArgList;

import config.V2RayConfig;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.Build;
import android.util.Log;

import result.AbiAsset;
import result.FailureCheck;

import kotlin.Result.Failure;
import kotlin.ResultKt;
import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;
import kotlin.io.ByteStreamsKt;
import kotlin.io.CloseableKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.CharsKt;
import kotlin.text.StringsKt;

import java.io.BufferedOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.ListIterator;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import builders.BuiltList;

public abstract class NativeExecResolver {
    /**
     * Used for the temporary file name, the APK entry path and messages, while resolve also spells
     * the same name out literally.
     */
    private static final String ASSET_NAME = "libxray.so";

    public static V2RayConfig currentConfig;
    private static final String TAG = "NativeExecResolver";
    /**
     * Cleared at the start of each resolve and overwritten by each failed extraction. On total
     * failure it is replaced by a summary that embeds the previous text, and volatile lets other
     * threads read the latest value.
     */
    public static volatile String lastError;
    public static V2RayState state = V2RayState.V2RAY_DISCONNECTED;
    public static String statusMessage = "";
    public static String detail = "";

    /**
     * With needsLinker false the result is [path, args...]. Otherwise the linker goes first: a
     * 64-bit binary with args run and -c gives [/system/bin/linker64, <path>, run, -c].
     */
    public static List buildLaunchCommand(ResolvedExec resolved, String... args) {
        File file = resolved.file;
        if (!resolved.needsLinker) {
            ArgList builder = new ArgList(2);
            ((List) builder.items).add(file.getAbsolutePath());
            builder.addSpread(args);
            return CollectionsKt.listOf(((ArrayList) builder.items).toArray(new String[0]));
        }
        Object objG;
        try {
            FileInputStream stream = new FileInputStream(file);
            boolean is64Bit;
            try {
                // An ELF file starts with the bytes 0x7F 'E' 'L' 'F' (127, 69, 76, 70) followed by
                // the class byte, so five bytes decide both validity and word size.
                byte[] header = new byte[5];
                // A single read returning fewer than five bytes is reported as a truncated file.
                if (stream.read(header) == 5) {
                    if (header[0] == 127) {
                        if (header[1] == 69) {
                            if (header[2] == 76) {
                                if (header[3] == 70) {
                                    // EI_CLASS 2 marks a 64-bit ELF
                                    is64Bit = header[4] == 2;
                                } else {
                                    throw new IllegalStateException("Not an ELF executable");
                                }
                            } else {
                                throw new IllegalStateException("Not an ELF executable");
                            }
                        } else {
                            throw new IllegalStateException("Not an ELF executable");
                        }
                    } else {
                        throw new IllegalStateException("Not an ELF executable");
                    }
                } else {
                    throw new IllegalStateException("Truncated ELF");
                }
            } catch (Throwable readError) {
                // closeFinally closes the stream, attaching any close error to readError, before
                // it is rethrown into the outer catch.
                CloseableKt.closeFinally(stream, readError);
                throw readError;
            }
            stream.close();
            objG = Boolean.valueOf(is64Bit);
        } catch (Throwable th) {
            // Any failure, whether a missing file or a bad header, becomes a failure value rather
            // than escaping the method.
            objG = ResultKt.createFailure(th);
        }
        Throwable thA = FailureCheck.exceptionOf(objG);
        if (thA != null) {
            // Fall back to the device's ABI support when the binary cannot be inspected
            String[] strArr = Build.SUPPORTED_64_BIT_ABIS;
            // Any 64-bit ABI on the device selects linker64, and an empty list selects the 32-bit
            // linker.
            objG = Boolean.valueOf(strArr.length != 0);
        }
        String linker = ((Boolean) objG).booleanValue() ? "/system/bin/linker64" : "/system/bin/linker";
        ArgList linkerBuilder = new ArgList(3);
        ((List) linkerBuilder.items).add(linker);
        ((List) linkerBuilder.items).add(file.getAbsolutePath());
        linkerBuilder.addSpread(args);
        return CollectionsKt.listOf(((ArrayList) linkerBuilder.items).toArray(new String[0]));
    }

    /**
     * Writes the stream to libxray.so.tmp beside outputFile, then renames it over the target, so
     * the final name never points at a partly written file. The caller owns inputStream and closes
     * it.
     */
    public static void installLibrary(File outputFile, InputStream inputStream) throws IOException {
        File parentFile = outputFile.getParentFile();
        if (parentFile != null) {
            parentFile.mkdirs();
        }
        File file = new File(outputFile.getParentFile(), ASSET_NAME + ".tmp");
        if (file.exists()) {
            file.delete();
        }
        FileOutputStream fileOutputStream = new FileOutputStream(file);
        BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(fileOutputStream, 8192);
        try {
            ByteStreamsKt.copyTo(inputStream, bufferedOutputStream, 8192);
        } catch (Throwable th) {
            CloseableKt.closeFinally(bufferedOutputStream, th);
            throw th;
        }
        // Closing flushes the 8 KB buffer, so permissions and the rename must follow it or the
        // tail of the file could be missing.
        bufferedOutputStream.close();
        makeExecutable(file);
        if (outputFile.exists()) {
            outputFile.delete();
        }
        // By this point the old target has already been deleted, so a failed rename leaves nothing
        // installed and is thrown.
        if (!file.renameTo(outputFile)) {
            throw new IllegalStateException(("Cannot install " + ASSET_NAME + " fallback").toString());
        }
        makeExecutable(outputFile);
    }

    /**
     * Grants owner read and execute and removes write permission for everyone. The boolean results
     * of these calls are ignored.
     */
    public static void makeExecutable(File file) {
        file.setReadable(true, true);
        file.setWritable(false, false);
        file.setExecutable(true, true);
    }

    /**
     * Returns the first source that yields a file. Its side effects are the cached copy on disk
     * and the value of lastError.
     */
    public static ResolvedExec resolve(Context context) {
        ZipEntry zipEntry = null;
        lastError = null;
        // A library installed by the platform is executable in place, so it needs no linker.
        File file = new File(context.getApplicationInfo().nativeLibraryDir, "libxray.so");
        boolean zExists = false;
        if (file.isFile()) {
            return new ResolvedExec(file, false);
        }
        // Cache directory is keyed by the unsigned hex hash of the APK path
        int hashCode = context.getApplicationInfo().sourceDir.hashCode();
        CharsKt.checkRadix(16);
        // Masking keeps the low 32 bits as a non-negative long. For example, hashCode -1 gives
        // 4294967295, which prints as ffffffff and yields the folder native_exec_ffffffff.
        long unsignedHash = hashCode & 4294967295L;
        String str;
        if (unsignedHash >= 0L) {
            CharsKt.checkRadix(16);
            str = Long.toString(unsignedHash, 16);
        } else {
            long radix = 16;
            long quotient = (unsignedHash >>> 1) / radix << 1;
            long remainder = unsignedHash - quotient * radix;
            if (remainder >= radix) {
                remainder -= radix;
                quotient += 1L;
            }
            CharsKt.checkRadix(16);
            String high = Long.toString(quotient, 16);
            CharsKt.checkRadix(16);
            String low = Long.toString(remainder, 16);
            str = high.concat(low);
        }
        File file3 = new File(new File(context.getCodeCacheDir(), Intrinsics.stringPlus("native_exec_", str)), "libxray.so");
        if (file3.isFile()) {
            // A zero-length cache file is treated as absent and extracted again, while a usable
            // one gets its permissions reapplied before reuse.
            if (file3.length() > 0) {
                makeExecutable(file3);
                return new ResolvedExec(file3, true);
            }
        }
        Object abiName = null;
        Object objG;
        try {
            Closeable closeable;
            // ABIs are tried in the device's preference order. An asset that fails to open becomes
            // null and the next ABI is tried, so the first openable one wins.
            String[] strArr = Build.SUPPORTED_ABIS;
            int length = strArr.length;
            int i = 0;
            AbiAsset abiAsset;
            while (true) {
                if (i >= length) {
                    abiAsset = null;
                    break;
                }
                String str3 = strArr[i];
                Object opened;
                try {
                    opened = context.getAssets().open(str3 + "/libxray.so", AssetManager.ACCESS_STREAMING);
                } catch (Throwable th) {
                    opened = ResultKt.createFailure(th);
                }
                if (opened instanceof Failure) {
                    opened = null;
                }
                InputStream inputStream = (InputStream) opened;
                if (inputStream != null) {
                    abiAsset = new AbiAsset(str3, inputStream);
                } else {
                    abiAsset = null;
                }
                if (abiAsset != null) {
                    break;
                }
                i++;
            }
            if (abiAsset == null) {
                String[] supportedAbis = Build.SUPPORTED_ABIS;
                StringBuilder abiList = new StringBuilder();
                int count = 0;
                for (String abi : supportedAbis) {
                    if (++count > 1) {
                        abiList.append(", ");
                    }
                    StringsKt.appendElement(abiList, abi, null);
                }
                // With no asset for any ABI, the message lists them all, e.g. "no matching ABI
                // asset for arm64-v8a, armeabi-v7a", and ends up in lastError below.
                throw new IllegalStateException(("no matching ABI asset for " + abiList.toString()).toString());
            }
            abiName = abiAsset.first;
            closeable = (Closeable) abiAsset.second;
            try {
                installLibrary(file3, (InputStream) closeable);
            } catch (Throwable installError) {
                CloseableKt.closeFinally(closeable, installError);
                throw installError;
            }
            // The asset stream stays open during installLibrary and is closed here once the copy
            // has succeeded.
            CloseableKt.closeFinally(closeable, null);
            objG = Boolean.TRUE;
        } catch (Throwable th2) {
            objG = ResultKt.createFailure(th2);
        }
        Throwable thA = FailureCheck.exceptionOf(objG);
        if (thA != null) {
            lastError = "asset extraction failed: " + thA.getClass().getSimpleName() + ": " + thA.getMessage();
            Log.w(TAG, "Failed to extract libxray.so from assets", thA);
        }
        // After logging, a failure counts as false so the search continues with the APKs.
        if (objG instanceof Failure) {
            objG = Boolean.FALSE;
        }
        if (((Boolean) objG).booleanValue()) {
            Log.w(TAG, "Using " + ((String) abiName) + " asset fallback for libxray.so: " + file3.getAbsolutePath());
            return new ResolvedExec(file3, true);
        }
        BuiltList apkList = new BuiltList(10);
        // The base APK comes first, then any split APKs in their listed order, and the list is
        // then marked read-only.
        apkList.add(context.getApplicationInfo().sourceDir);
        String[] splitSourceDirs = context.getApplicationInfo().splitSourceDirs;
        if (splitSourceDirs != null) {
            List list = Arrays.asList(splitSourceDirs);
            apkList.addAll(list);
        }
        apkList.checkMutable();
        apkList.readOnly = true;
        BuiltList apks = apkList.size <= 0 ? BuiltList.EMPTY : apkList;
        String[] strArr2 = Build.SUPPORTED_ABIS;
        Iterable abiIterable = ArraysKt.asIterable(strArr2);
        ListIterator it = apks.listIterator(0);
        while (it.hasNext()) {
            String str4 = (String) it.next();
            try {
                ZipFile zipFile = new ZipFile(str4);
                try {
                    // Stops at the first ABI, in preference order, whose lib/<abi>/libxray.so
                    // entry exists in this APK.
                    for (String abi : (Iterable<String>) abiIterable) {
                        StringBuilder sb = new StringBuilder();
                        sb.append("lib/");
                        sb.append(abi);
                        sb.append('/');
                        sb.append(ASSET_NAME);
                        zipEntry = zipFile.getEntry(sb.toString());
                        if (zipEntry != null) {
                            break;
                        }
                        zipEntry = null;
                    }
                    if (zipEntry != null) {
                        File parentFile2 = file3.getParentFile();
                        if (parentFile2 != null) {
                            parentFile2.mkdirs();
                        }
                        // Same temporary-file and rename steps as installLibrary, here fed from
                        // the zip entry.
                        File file4 = new File(file3.getParentFile(), ASSET_NAME + ".tmp");
                        if (file4.exists()) {
                            file4.delete();
                        }
                        InputStream inputStream2 = zipFile.getInputStream(zipEntry);
                        try {
                            FileOutputStream fileOutputStream = new FileOutputStream(file4);
                            BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(fileOutputStream, 8192);
                            try {
                                ByteStreamsKt.copyTo(inputStream2, bufferedOutputStream, 8192);
                            } catch (Throwable copyError) {
                                CloseableKt.closeFinally(bufferedOutputStream, copyError);
                                throw copyError;
                            }
                            bufferedOutputStream.close();
                        } catch (Throwable th3) {
                            CloseableKt.closeFinally(inputStream2, th3);
                            throw th3;
                        }
                        inputStream2.close();
                        makeExecutable(file4);
                        if (file3.exists()) {
                            file3.delete();
                        }
                        if (!file4.renameTo(file3)) {
                            throw new IllegalStateException(("Cannot install libxray.so fallback").toString());
                        }
                        makeExecutable(file3);
                        zExists = true;
                    }
                } catch (Throwable th5) {
                    CloseableKt.closeFinally(zipFile, th5);
                    throw th5;
                }
                zipFile.close();
                // True only when an entry was found and installed. An APK without the entry yields
                // false and the next APK is tried.
                objG = Boolean.valueOf(zExists);
            } catch (Throwable th6) {
                objG = ResultKt.createFailure(th6);
            }
            Throwable thA2 = FailureCheck.exceptionOf(objG);
            if (thA2 != null) {
                lastError = "APK extraction failed: " + thA2.getClass().getSimpleName() + ": " + thA2.getMessage();
                Log.w(TAG, "Failed to extract libxray.so from " + str4, thA2);
            }
            if (objG instanceof Failure) {
                objG = Boolean.FALSE;
            }
            if (((Boolean) objG).booleanValue()) {
                Log.w(TAG, "Using APK-extracted fallback for libxray.so: " + file3.getAbsolutePath());
                return new ResolvedExec(file3, true);
            }
            // Reset for each APK so a result from one archive cannot carry over to the next.
            zipEntry = null;
            zExists = false;
        }
        // Builds a summary such as "libxray.so unavailable; nativeDir=<dir>; abis=arm64-v8a,
        // armeabi-v7a; apks=2; last=...", keeping the last specific failure at the end.
        StringBuilder message = new StringBuilder();
        message.append(ASSET_NAME.concat(" unavailable; nativeDir="));
        message.append(context.getApplicationInfo().nativeLibraryDir);
        message.append("; abis=");
        message.append(CollectionsKt.joinToString(abiIterable, ", ", "", "", -1, "...", null));
        message.append("; apks=");
        message.append(apks.size);
        String previousError = lastError;
        if (previousError != null) {
            message.append("; last=".concat(previousError));
        }
        lastError = message.toString();
        Log.e(TAG, lastError);
        // Null tells callers that no executable could be found or extracted.
        return null;
    }
}
