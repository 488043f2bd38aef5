/*
 * Broadcast receiver whose behaviour is picked by a kind number given at construction, together
 * with a target object cast to the type that kind expects. Kind 0 reads a V2RayState from the
 * STATE extra and sets the tile service's tile to connecting, connected or off. Kind 1 turns the
 * state, duration, speed and traffic extras into an eight-string list and sends it to the stream
 * handler's status sink. Any other kind finishes the target WebView activity when the action is
 * "close action". Kind and target type must match, or the cast throws ClassCastException.
 */
package platform.compat;

import bridge.StatusSink;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import app.xray.core.V2RayState;

import com.v2rayplus.client.V2RayTileService;

import io.flutter.plugins.urllauncher.WebViewActivity;

import java.io.Serializable;
import java.util.ArrayList;

import kotlin.collections.CollectionsKt;

import vpnplugin.StatusStreamHandler;

public final class ActionReceiver extends BroadcastReceiver {
	public final int kind;
	public final Object target;

	public ActionReceiver(int i, Object obj) {
		this.kind = i;
		this.target = obj;
	}


	@Override
	public final void onReceive(Context context, Intent intent) {
		V2RayState state = null;
		int kind = this.kind;

		switch (kind) {
			case 0 -> {
				V2RayTileService tileService = (V2RayTileService) target;
				if (intent != null) {
                    // On Android 13 and later the typed extra read goes through the helper. Older
                    // versions read the untyped extra and keep it only if it is a V2RayState, so
                    // any other value leaves state null.
                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU){
                        state = (V2RayState) IntentExtrasHelper.getSerializableState(intent);

					}else {
						Serializable serializableExtra = intent.getSerializableExtra("STATE");
						if (serializableExtra instanceof V2RayState) {
							state = (V2RayState) serializableExtra;
						}
					}
					Log.d("V2RayTileService", "broadcast state=" + state);
                    // -1 covers every state other than connected or connecting, including a null
                    // state, and leads to updateTile(false, false).
                    int state2 = -1;
                    if (state != null) {
                        switch (state) {
                            case V2RAY_CONNECTED:
                                state2 = 2;
                                break;
                            case V2RAY_CONNECTING:
                                state2 = 1;
                                break;
                        }
                    }
                    // Connecting shows the tile active but not connected (true, false), and
                    // connected shows (true, true).
                    if (state2 == 1) {
						tileService.updateTile(true, false);
					} else if (state2 == 2) {
						tileService.updateTile(true, true);
					} else {
						tileService.updateTile(false, false);
					}

					return;
				}
				return;
			}
			case 1 -> {
                StatusStreamHandler streamHandler = (StatusStreamHandler) this.target;
                // Without an intent or an attached sink there is nowhere to report, so the
                // broadcast is dropped.
                if (intent == null || streamHandler.statusSink == null) {
                    return;
                }
				Serializable serializableExtra = intent.getSerializableExtra("STATE");
                if (serializableExtra instanceof V2RayState) {
                    state = (V2RayState) serializableExtra;
                }
                // A missing state, or any state not matched below, is reported as DISCONNECTED.
                String stateStr2 = "DISCONNECTED";
                if (state != null) {
                    switch (state) {
                        case V2RAY_CONNECTED:
                            stateStr2 = "CONNECTED";
                            break;
                        case V2RAY_CONNECTING:
                            stateStr2 = "CONNECTING";
                            break;
                        case V2RAY_AUTO_DISCONNECTED:
                            stateStr2 = "AUTO_DISCONNECTED";
                            break;
                    }
                }
                String str4 = intent.getStringExtra("DURATION");
                // A missing duration defaults to "0". The remaining-time and error strings go into
                // the list as null when absent.
                if(str4 == null){
                    str4 = "0";
                }
                // Fixed order the sink receives: duration, upload speed, download speed, upload
                // traffic, download traffic, state, remaining time, error. Each long extra becomes
                // "0" when missing.
                ArrayList<String> arrayList2 = CollectionsKt.arrayListOf(new String[]{str4, String.valueOf(intent.getLongExtra("UPLOAD_SPEED", 0L)), String.valueOf(intent.getLongExtra("DOWNLOAD_SPEED", 0L)), String.valueOf(intent.getLongExtra("UPLOAD_TRAFFIC", 0L)), String.valueOf(intent.getLongExtra("DOWNLOAD_TRAFFIC", 0L)), stateStr2, intent.getStringExtra("REMAINING_TIME"), intent.getStringExtra("ERROR")});
                StatusSink sink = streamHandler.statusSink;
                if (sink != null) {
                    sink.send(arrayList2);
                }
			}

			default -> {

				// Only the exact action "close action" finishes the activity. Every other action
				// is ignored.
				if ("close action".equals(intent.getAction())) {
					WebViewActivity webViewActivity = (WebViewActivity) this.target;
					webViewActivity.finish();
				}
				return;
			}
		}

	}
}
