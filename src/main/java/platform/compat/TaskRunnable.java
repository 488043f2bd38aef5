/*
 * One Runnable type whose run method picks one of many unrelated jobs by a kind number and casts
 * the payload to the type that job needs. The jobs refresh the tile service and hand a work
 * tracker to a serial executor. Others write changed session user IDs and keys, run one task from
 * a serial queue, load an emoji typeface with its metadata, and send lifecycle pause and stop
 * events. The rest save a joined preference list, time out a service intent, release collected
 * webview instances and run Firebase auto-init. Kind and payload must match, or run throws
 * ClassCastException.
 */
package platform.compat;

import work.WorkTracker;

import tasks.TaskExecutor;

import taskexec.SerialTaskExecutor;

import dispatch.DispatchRunnable;

import session.SessionMetadata;

import metadata.KeyValues;
import metadata.KeysMap;
import metadata.MetadataStore;

import serial.SerialQueue;

import engine.AutoInitState;
import engine.FontPrefetchTask;

import prefs.PrefsQueue;

import messaging.AutoInitListener;
import messaging.MessageChannel;
import messaging.ServiceIntentRequest;

import instances.IdentifiedReference;
import instances.InstanceManager;
import instances.InstanceManagerApi;

import finalization.FinalizationListener;

import replies.ReplyCallback;

import bridge.DeferredCall;

import collect.Lists;

import markers.EntryMarker;

import emoji.FontMetadataLoader;

import fonts.FontInfo;

import compat.CompatCallback;
import compat.CompatUtils;

import typeface.TypefaceCompatHolder;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Trace;
import android.util.Log;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleRegistry;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.google.firebase.messaging.FirebaseMessaging;
import com.v2rayplus.client.V2RayTileService;

import io.flutter.plugin.platform.o_2;

import java.nio.MappedByteBuffer;
import java.util.ArrayDeque;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicBoolean;

public final class TaskRunnable implements Runnable {

    public final Object payload;
    public final int kind;

    public TaskRunnable(final int kind, final Object payload) {
        this.kind = kind;
        this.payload = payload;
    }

    /**
     * The map-entry form always uses kind 14, which no case names, so it reaches the default
     * branch. The marker only selects this overload and is not stored.
     */
    public TaskRunnable(Map.Entry entry, EntryMarker marker) {
        this.kind = 14;
        this.payload = entry;
    }



    @Override
    public final void run() {
        switch (kind) {
			case 0 -> {
				V2RayTileService service = (V2RayTileService) payload;
				service.refresh();

			}
			case 1 -> {
				WorkTracker tracker = (WorkTracker) payload;
				// The tracker's executor is cast to SerialTaskExecutor so the dispatch job can be
				// queued with submit.
				TaskExecutor executor = tracker.taskExecutor;
				((SerialTaskExecutor) executor).submit(new DispatchRunnable(5, tracker));
			}
			case 2 -> {
				SessionMetadata metadata = (SessionMetadata) payload;
                boolean shouldNotify;
                String userId;
                // Under the userId lock, a set mark means the ID changed since the last write. The
                // value is read and the mark cleared together, so a change made later sets the
                // mark again and gets its own write.
                synchronized (metadata.userId) {
					shouldNotify = metadata.userId.isMarked();
					userId = shouldNotify ? metadata.userId.getReference() : null;
                    if (shouldNotify) {
                        metadata.userId.set(userId, false);
                    }
                }

                // The write runs outside the lock, using the value captured inside it.
                if (shouldNotify) {
                    MetadataStore store = metadata.store;
                    String sessionId = metadata.sessionId;
                    store.writeUserId(sessionId, userId);
                }
            }
			case 3 -> {
				KeysMap q = (KeysMap) payload;
				q.pendingWrite.set(null);

                Map<String, String> keys = null;
				synchronized (q) {
					if (q.entries.isMarked() != false) {
                        KeyValues reference = q.entries.getReference();
						synchronized (reference) {
							// Values are copied under the KeyValues lock into an unmodifiable map,
							// so the write gets a fixed snapshot even if values keep changing.
							keys = Collections.unmodifiableMap(new HashMap<String, String>(reference.values));
						}
						q.entries.set(q.entries.getReference(), false);
					}
				}

				// keys stays null when the mark was clear, meaning nothing changed since the last
				// write, and then nothing is written.
				if (keys != null) {
					SessionMetadata metadata = q.sessionMetadata;
					metadata.store.writeKeys(metadata.sessionId, keys, q.internal);
				}

			}
			case 4 -> {
				SerialQueue s = (SerialQueue) payload;
				Executor executor = s.executor;
                ConcurrentLinkedQueue queue = s.queue;
                AtomicBoolean busy = s.running;
				// Only one step runs at a time: if running is already true, another step is active
				// and this one returns at once.
				if (!busy.compareAndSet(false, true)) return;
				try {
					Runnable task = (Runnable) queue.poll();
					if (task != null) {
						task.run();

					}

				} finally {
					// The finally block clears the flag even when the task throws. While tasks
					// remain it schedules a new step, so each task gets its own executor call; for
					// example, three queued tasks take three steps.
					busy.set(false);
                    if (!queue.isEmpty()) {
                        executor.execute(new TaskRunnable(4,s));

                    }
                }
			}
			case 5 -> {
				loadTypeface();
			}
			case 6 -> {
				FontPrefetchTask prefetchTask = (FontPrefetchTask) payload;
				prefetchTask.loader.jni.prefetchDefaultFontManager();
			}
			case 7 -> {
				ProcessLifecycleOwner owner = (ProcessLifecycleOwner) payload;
				LifecycleRegistry registry = owner.registry;
				// A resumed count of zero sends ON_PAUSE and records it. ON_STOP follows only when
				// the started count is also zero and a pause has been sent.
				if (owner.resumedCounter == 0) {
					owner.pauseSent = true;
					registry.handleLifecycleEvent(Lifecycle.Event.ON_PAUSE);
				}

				if (owner.startedCounter == 0 && owner.pauseSent) {
					registry.handleLifecycleEvent(Lifecycle.Event.ON_STOP);
					owner.stopSent = true;
				}
			}
			case 8 -> {
				PrefsQueue prefsQueue = (PrefsQueue) payload;
				// The deque stays locked while the string is built, so the saved value matches one
				// consistent set of items.
				synchronized ((ArrayDeque) prefsQueue.items) {
					SharedPreferences.Editor editor = ((SharedPreferences) prefsQueue.preferences).edit();
					String key = (String) prefsQueue.key;
					StringBuilder builder = new StringBuilder();
					// Every item, the last one included, is followed by the separator: items a and
					// b with separator "," are saved as "a,b,".
					for (String item : (ArrayDeque<String>) prefsQueue.items) {
						builder.append(item);
						builder.append((String) prefsQueue.separator);
					}
					editor.putString(key, builder.toString()).apply();
				}
			}
			case 9 -> {
				ServiceIntentRequest request = (ServiceIntentRequest) payload;
				Log.w("FirebaseMessaging",
						"Service took too long to process intent: " + request.intent.getAction() + " finishing.");
				// After the warning, the request is completed with null so that whatever waits on
				// it is released.
				request.completion.complete(null);
			}
			case 10 -> {
				InstanceManager manager = (InstanceManager) payload;
				// A stopped manager neither cleans up nor reschedules, which ends the periodic
				// cycle.
				if (manager.stopped) {
					return;
				}

				for (; ; ) {
					// Drains the reference queue until it is empty. References with no recorded
					// identifier are skipped.
					IdentifiedReference reference = (IdentifiedReference) manager.referenceQueue.poll();
					if (reference == null) {
						break;
					}
					Long wr = (Long) manager.identifiers.remove(reference);
					if (wr == null) {
						continue;
					}

					// The instance leaves both the weak and strong tables. The Dart side is then
					// told over the pigeon channel to drop its strong reference for the same
					// identifier.
					manager.weakInstances.remove(wr);
					manager.strongInstances.remove(wr);
					FinalizationListener listener = manager.listener;

					{
						Object api = listener.api;
						ReplyCallback reply = new ReplyCallback(wr.longValue(), 1);
						MessageChannel channel = new MessageChannel(((InstanceManagerApi) api).messenger, "dev.flutter.pigeon.webview_flutter_android.PigeonInternalInstanceManager.removeStrongReference", InstanceManagerApi.codec.getValue(), null);
						channel.send(Lists.listOf(wr), new DispatchRunnable(18, reply));
					}
				}
				// Posts cleanupRunnable again after cleanupInterval milliseconds, so the cleanup
				// keeps repeating until the manager is stopped.
				manager.handler.postDelayed(manager.cleanupRunnable, manager.cleanupInterval);
			}
			case 11 -> {
				o_2 platformHook = (o_2) payload;
				platformHook.f(false);
			}
			case 12 -> {
				// nothing to do for this kind
			}
			case 13 -> {
				DeferredCall call = (DeferredCall) payload;
				call.call();
			}
			default -> {
				Map.Entry entry = (Map.Entry) payload;
				AutoInitListener listener = (AutoInitListener) entry.getKey();
				AutoInitState settings = listener.settings;
				// The enabled flag is checked when the task runs, not when it was queued.
				if (settings.isEnabled()) {
					FirebaseMessaging messaging = (FirebaseMessaging) settings.owner;
					messaging.l();

				}
			}
		}
    }

    /**
     * Fetches the emoji font, builds a typeface and its metadata from it, and reports the result
     * to the loader's callback. Success ends in onLoaded and failure in onFailed, and either path
     * is followed by cleanUp.
     */
    private final void loadTypeface() {
        FontMetadataLoader loader = (FontMetadataLoader) payload;
        synchronized (loader.lock) {
            // With no callback registered there is no one to report to, so nothing is loaded.
            if (loader.callback == null) return;
        }

        try {
            FontInfo fontInfo = loader.retrieveFontInfo();
            int resultCode = fontInfo.resultCode;

            if (resultCode == 2) {
                synchronized (loader.lock) {
                }

            }

            // Only result code 0 builds the typeface. Any other code, 2 included, reaches the
            // RuntimeException below and goes down the failure path.
            if (resultCode == 0) {
                MessageChannel metadataRepo;
                try {
                    Trace.beginSection("EmojiCompat.FontRequestEmojiCompatConfig.buildTypeface");
                    Context context = loader.context;
                    FontInfo[] fonts = new FontInfo[]{fontInfo};
                    CompatCallback typefaceImpl = TypefaceCompatHolder.impl;

                    Trace.beginSection(CompatUtils.sectionName("TypefaceCompat.createFromFontInfo"));
                    Typeface typefaceCompat;
                    try {
                        typefaceCompat = typefaceImpl.createTypeface(context, fonts, 0);
                    } finally {
                        Trace.endSection();
                    }

                    MappedByteBuffer mappedByteBuffer = CompatUtils.mmap(loader.context, fontInfo.uri);
                    // Both the mapped font file and the typeface are needed. If either is missing,
                    // the code throws, and the outer catch turns that into onFailed.
                    if (mappedByteBuffer != null && typefaceCompat != null) {
                        try {
                            Trace.beginSection("EmojiCompat.MetadataRepo.create");
                            metadataRepo = new MessageChannel(typefaceCompat, CompatUtils.readMetadata(mappedByteBuffer));
                        } finally {
                            Trace.endSection();
                        }
                    } else {
                        throw new RuntimeException("Unable to open file.");
                    }

                } finally {
                    Trace.endSection();
                }

                // The callback is read again under the lock, so one cleared during loading is
                // skipped.
                synchronized (loader.lock) {
                    CompatCallback callback = loader.callback;
                    if (callback != null) {
                        callback.onLoaded(metadataRepo);
                    }
                }
                loader.cleanUp();
                return;
            }
            throw new RuntimeException("fetchFonts result is not OK. (" + resultCode + ")");
        } catch (Throwable throwable) {
            synchronized (loader.lock) {
                CompatCallback callback = loader.callback;
                if (callback != null) callback.onFailed(throwable);
            }
            loader.cleanUp();
        }
    }
}
