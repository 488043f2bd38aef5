package xray.support;

import D3.t;

import android.util.Log;

import g3.X_2;
import g3.b0_2;
import g3.f0_2;

import j3.k_2;

import java.util.Collections;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import v3.l_2;

import w3.h_2;

public final class XrayLogHandler implements l_2 {
    public final int kind;

    public XrayLogHandler(int kind) {
        this.kind = kind;
    }

    public XrayLogHandler(X1.k_2 source) {
        this.kind = 2;
    }

    @Override // v3.l_2
    public final Object g(Object obj) {
        String error = null;
        switch (this.kind) {
            case 0:
                h_2.e((String) obj, "line");
                Process process = XrayCoreManager.process;
                Log.d("XrayCoreManager", "xray: " + obj);
                String trimmed = B3.f.i0((String) obj).toString();
                if (trimmed.length() <= 0) {
                    trimmed = null;
                }
                if (trimmed != null) {
                    // Keeps the last non-blank line, trimmed and cut to 300 characters.
                    XrayCoreManager.lastLogLine = B3.f.h0(300, trimmed);
                }
                String lowerCase = ((String) obj).toLowerCase(Locale.ROOT);
                h_2.d(lowerCase, "this as java.lang.String).toLowerCase(Locale.ROOT)");
                // A line counts as an error if it has "[Error]" (case-sensitive) or
                // "failed"/"rejected" in any case.
                if (B3.f.S((String) obj, "[Error]") || B3.f.S(lowerCase, "failed") || B3.f.S(lowerCase, "rejected")) {
                    String str2 = (String) obj;
                    // Drops everything up to the first "] ", e.g. "[Error] x > dial failed"
                    // becomes "x > dial failed", and then "dial failed".
                    if (B3.f.S(str2, "] ")) {
                        str2 = B3.f.g0(str2, "] ");
                    }
                    // Keep only the text after " > " as the error message.
                    int arrowIndex = B3.f.Z(6, str2, " > ");
                    if (arrowIndex != -1) {
                        str2 = str2.substring(arrowIndex + 3, str2.length());
                        h_2.d(str2, "substring(...)");
                    }
                    String message = B3.f.h0(160, B3.f.i0(str2).toString());
                    // A blank message leaves the previous lastError in place.
                    if (!B3.f.Y(message)) {
                        error = message;
                    }
                }
                if (error != null) {
                    XrayCoreManager.lastError = error;
                }
                return k_2.a;
            case 1:
                if (obj instanceof t) {
                    return (t) obj;
                }
                return null;
            case 2:
                N.b_2 preferences = (N.b_2) obj;
                N.e_2 counterKey = X1.k_2.c;
                long count = 0;
                // Only set-valued entries are checked; each set either keeps just today's date
                // string or the key is removed.
                for (Map.Entry entry : (Set<Map.Entry>) preferences.a().entrySet()) {
                    if (entry.getValue() instanceof Set) {
                        N.e_2 key = (N.e_2) entry.getKey();
                        Set set = (Set) entry.getValue();
                        String dateString = X1.k_2.b(System.currentTimeMillis());
                        if (set.contains(dateString)) {
                            HashSet values = new HashSet(1);
                            Objects.requireNonNull(dateString);
                            // A fresh one-element set cannot already hold the value, so this throw
                            // is not reached.
                            if (!values.add(dateString)) {
                                throw new IllegalArgumentException("duplicate element: " + dateString);
                            }
                            preferences.e(key, Collections.unmodifiableSet(values));
                            count++;
                        } else {
                            preferences.d(key);
                        }
                    }
                }
                // The counter key holds how many sets still matched today, and is removed when
                // none did.
                if (count == 0) {
                    preferences.d(counterKey);
                    return null;
                }
                preferences.e(counterKey, Long.valueOf(count));
                return null;
            case 3:
                j3.g_2 result = (j3.g_2) obj;
                return null;
            case 4:
                j3.g_2 cancelled = (j3.g_2) obj;
                int stateFlag = X_2.h;
                return null;
            case 5:
                j3.g_2 completion = (j3.g_2) obj;
                int counter = b0_2.c;
                return null;
            case 6:
                j3.g_2 failure = (j3.g_2) obj;
                int handle = f0_2.h;
                return null;
            default:
                J.b_2 corruption = (J.b_2) obj;
                h_2.e(corruption, "ex");
                Log.w("FirebaseSessions", "CorruptionException in session configs DataStore", corruption);
                return m2.k_2.b;
        }
    }
}
