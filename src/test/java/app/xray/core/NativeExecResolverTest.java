/*
 * Checks under Robolectric how NativeExecResolver locates the core binary in the native library
 * folder, the APK or the ABI assets. It also checks the error reported when none works, the launch
 * command with or without the system linker, and that only the geo assets are copied. setUp points
 * the app at an empty temporary native folder and an APK path with no file yet, and fixes the ABI
 * list, so each test adds just the source it exercises.
 */
package app.xray.core;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ContextWrapper;
import android.content.pm.ApplicationInfo;
import android.content.res.ApkAssets;
import android.content.res.AssetManager;
import android.os.Build;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class NativeExecResolverTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private Application app;
    private ApplicationInfo info;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        info = app.getApplicationInfo();
        info.nativeLibraryDir = tmp.newFolder("lib").getPath();
        info.sourceDir = tmp.getRoot() + "/base.apk";
        // arm64-v8a comes first but the tests write only x86_64 entries, so a pass also shows the
        // resolver moving down the ABI list.
        ReflectionHelpers.setStaticField(Build.class, "SUPPORTED_ABIS", new String[]{"arm64-v8a", "x86_64"});
    }

    private void zip(String path, String entry, String content) throws Exception {
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(path))) {
            zip.putNextEntry(new ZipEntry(entry));
            zip.write(content.getBytes());
        }
    }

    @Test
    public void resolvesFromTheNativeDir() throws Exception {
        File core = new File(info.nativeLibraryDir, "libxray.so");
        Files.writeString(core.toPath(), "core");
        // A binary already in the native folder is run as it is, without the linker.
        assertEquals(new ResolvedExec(core, false), NativeExecResolver.resolve(app));
    }

    /**
     * The extracted copy lands in a native_exec_ folder under codeCacheDir and is executable. Once
     * the APK is deleted, an equal ResolvedExec still comes back with the same content, so the
     * second call uses the cached copy.
     */
    @Test
    public void extractsFromTheApkThenUsesTheCache() throws Exception {
        zip(info.sourceDir, "lib/x86_64/libxray.so", "from apk");
        ResolvedExec resolved = NativeExecResolver.resolve(app);
        assertTrue(resolved.needsLinker);
        assertTrue(resolved.file.getParentFile().getName().startsWith("native_exec_"));
        assertEquals(app.getCodeCacheDir(), resolved.file.getParentFile().getParentFile());
        assertTrue(resolved.file.canExecute());
        new File(info.sourceDir).delete();
        assertEquals(resolved, NativeExecResolver.resolve(app));
        assertEquals("from apk", Files.readString(resolved.file.toPath()));
    }

    /**
     * Here only the asset manager, supplied through a ContextWrapper override, carries the binary,
     * and the copy taken from assets also needs the linker.
     */
    @Test
    public void extractsTheAbiAsset() throws Exception {
        String assets = tmp.getRoot() + "/assets.apk";
        zip(assets, "assets/x86_64/libxray.so", "from asset");
        AssetManager manager = new AssetManager.Builder().addApkAssets(ApkAssets.loadFromPath(assets)).build();
        ResolvedExec resolved = NativeExecResolver.resolve(new ContextWrapper(app) {
            @Override
            public AssetManager getAssets() {
                return manager;
            }
        });
        assertTrue(resolved.needsLinker);
        assertEquals("from asset", Files.readString(resolved.file.toPath()));
    }

    /**
     * With no source at all, resolve returns null and lastError lists the native folder, the ABIs,
     * the APK count and the last failure.
     */
    @Test
    public void reportsWhyNothingWasFound() {
        assertNull(NativeExecResolver.resolve(app));
        assertTrue(NativeExecResolver.lastError, NativeExecResolver.lastError.startsWith("libxray.so unavailable; nativeDir="
                + info.nativeLibraryDir + "; abis=arm64-v8a, x86_64; apks=1; last=APK extraction failed: "));
    }

    /**
     * The ELF class byte after the magic picks the linker: 2 selects linker64 and 1 selects
     * linker. Without the linker flag the file is run directly, followed by its arguments.
     */
    @Test
    public void launchesDirectlyOrThroughTheMatchingLinker() throws Exception {
        File core = tmp.newFile("libxray.so");
        String path = core.getAbsolutePath();
        assertEquals(List.of(path, "run"), NativeExecResolver.buildLaunchCommand(new ResolvedExec(core, false), "run"));
        ResolvedExec linked = new ResolvedExec(core, true);
        Files.write(core.toPath(), new byte[]{0x7F, 'E', 'L', 'F', 2});
        assertEquals(List.of("/system/bin/linker64", path, "run"), NativeExecResolver.buildLaunchCommand(linked, "run"));
        Files.write(core.toPath(), new byte[]{0x7F, 'E', 'L', 'F', 1});
        assertEquals("/system/bin/linker", NativeExecResolver.buildLaunchCommand(linked).get(0));
        // Not ELF: the device's ABI list decides.
        Files.writeString(core.toPath(), "#!/bin/sh");
        // An empty 64-bit ABI list gives linker, and a non-empty one gives linker64.
        ReflectionHelpers.setStaticField(Build.class, "SUPPORTED_64_BIT_ABIS", new String[0]);
        assertEquals("/system/bin/linker", NativeExecResolver.buildLaunchCommand(linked).get(0));
        ReflectionHelpers.setStaticField(Build.class, "SUPPORTED_64_BIT_ABIS", new String[]{"x86_64"});
        assertEquals("/system/bin/linker64", NativeExecResolver.buildLaunchCommand(linked).get(0));
    }

    /**
     * filesDir ends up with exactly geoip.dat and geosite.dat, while the asset root holds a
     * different number of entries, so the copy is selective.
     */
    @Test
    public void copiesOnlyTheGeoAssets() throws Exception {
        GeoAssetCopier.instance.copyGeoAssets(app);
        String[] copied = app.getFilesDir().list();
        Arrays.sort(copied);
        assertArrayEquals(new String[]{"geoip.dat", "geosite.dat"}, copied);
        assertFalse(app.getAssets().list("").length == 2);
    }
}
