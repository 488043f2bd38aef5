/*
 * Static wrappers that each make a single newer Android platform call. They cover typed reads of
 * extras from intents and bundles, ImageReader.Builder and SurfaceControl.Builder settings, view
 * handwriting and back-callback registration, fence waiting and package resolve flags. No method
 * keeps state, and each passes its arguments straight to the platform.
 */
package platform.compat;

import android.app.Notification;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.ImageFormat;
import android.hardware.HardwareBuffer;
import android.hardware.SyncFence;
import android.media.ImageReader;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.SurfaceControl;
import android.view.View;
import android.window.OnBackInvokedCallback;
import android.window.OnBackInvokedDispatcher;

import app.xray.core.ServiceAction;
import app.xray.core.V2RayState;

import config.V2RayConfig;

import java.io.Serializable;
import java.util.ArrayList;

public abstract class IntentExtrasHelper {
    public static void awaitFence(SyncFence syncFence){
        // Blocks the calling thread until the fence signals, with no timeout.
        syncFence.awaitForever();
    }
    public static PackageManager.ResolveInfoFlags createResolveFlags() {
        // A flag value of 0 asks for no extra resolve options.
        return PackageManager.ResolveInfoFlags.of(0L);
    }

    public static Serializable getSerializableState(Intent intent) {
        // The typed overload returns null when STATE is missing or is not a V2RayState.
        // ActionReceiver relies on this on Android 13 and later.
        return intent.getSerializableExtra("STATE", V2RayState.class);
    }

    public static Object getChosenComponent(Intent intent) {
        // Reads the component the user picked in a chooser, typed as ComponentName.
        return intent.getParcelableExtra(Intent.EXTRA_CHOSEN_COMPONENT, ComponentName.class);
    }

    public static ArrayList getSelectedItems(Bundle bundle) {
        // Reads the "selectedItems" list with Parcelable as the element class.
        return bundle.getParcelableArrayList("selectedItems", Parcelable.class);
    }

    public static Serializable getV2RayConfig(Intent intent) {
        // The typed reads below work like getSerializableState: each returns null when its key is
        // missing or holds another type.
        return intent.getSerializableExtra("V2RAY_CONFIG", V2RayConfig.class);
    }

    public static Object getNotification(Intent intent) {
        return intent.getParcelableExtra("notification", Notification.class);
    }

    public static Serializable getCommand(Intent intent) {
        return intent.getSerializableExtra("COMMAND", ServiceAction.class);
    }

    // ═══════════════════════════════════════════════════════════════════════
    // Imaging APIs
    // ═══════════════════════════════════════════════════════════════════════

    public static ImageReader.Builder createImageReaderBuilder(int width, int height) {
        // New builder for the given size. The setters that follow each change one setting on the
        // builder passed in, so they have to be applied before the reader is built.
        return new ImageReader.Builder(width, height);
    }

    public static void setPrivateFormat(ImageReader.Builder builder) {
        builder.setImageFormat(ImageFormat.PRIVATE);
    }

    public static void setGpuSampledUsage(ImageReader.Builder builder) {
        builder.setUsage(HardwareBuffer.USAGE_GPU_SAMPLED_IMAGE);
    }

    public static void limitToFourImages(ImageReader.Builder builder) {
        // Caps how many images the reader can have acquired at once. limitToSevenImages sets the
        // cap to 7 instead.
        builder.setMaxImages(4);
    }

    public static void limitToSevenImages(ImageReader.Builder builder) {
        builder.setMaxImages(7);
    }

    public static void showSurface(SurfaceControl.Builder builder) {
        // Surfaces built from this builder start visible.
        builder.setHidden(false);
    }

    // ═══════════════════════════════════════════════════════════════════════
    // Input APIs
    // ═══════════════════════════════════════════════════════════════════════

    public static void disableHandwriting(View view) {
        // Stops stylus handwriting from starting automatically on this view.
        view.setAutoHandwritingEnabled(false);
    }

    public static void registerBackCallback(OnBackInvokedDispatcher dispatcher, OnBackInvokedCallback callback) {
        // The callback is registered at default priority, so it handles back only when no
        // higher-priority callback is registered.
        dispatcher.registerOnBackInvokedCallback(OnBackInvokedDispatcher.PRIORITY_DEFAULT, callback);
    }

    // ═══════════════════════════════════════════════════════════════════════
    // System APIs
    // ═══════════════════════════════════════════════════════════════════════

    public static void noOp() {
    }
}
