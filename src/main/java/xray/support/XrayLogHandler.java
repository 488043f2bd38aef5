/*
 * Implements several single-argument callbacks behind Function1, with kind picking the behaviour.
 * Kind 0 handles one line of core output: it logs the line and updates XrayCoreManager.lastLogLine
 * and lastError. Kind 1 narrows an object to t. Kind 2 rewrites a preferences object so that
 * set-valued entries keep only the string X1.k_2.b gives for the current time, and it records how
 * many entries were kept. Kinds 3 to 6 do nothing, and the default logs a corruption exception and
 * returns m2.k_2.b. The constructor taking an X1.k_2 ignores its argument and selects kind 2.
 */
package xray.support;

import D3.t;

import android.util.Log;

import java.util.Collections;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

public final class XrayLogHandler implements Function1 {
    public final int kind;

    public XrayLogHandler(int kind) {
        this.kind = kind;
    }

    public XrayLogHandler(X1.k_2 source) {
        this.kind = 2;
    }

    @Override // kotlin.jvm.functions.Function1
    public final Object invoke(Object obj) {
        String error = null;
        switch (this.kind) {
            case 0:
                Intrinsics.checkNotNullParameter((String) obj, "line");
                Log.d("XrayCoreManager", "xray: " + obj);
                String trimmed = StringsKt.trim((String) obj).toString();
                // Blank lines leave lastLogLine unchanged; other lines are stored trimmed and cut
                // to 300 characters.
                if (trimmed.length() <= 0) {
                    trimmed = null;
                }
                if (trimmed != null) {
                    XrayCoreManager.lastLogLine = StringsKt.take(trimmed, 300);
                }
                String lowerCase = ((String) obj).toLowerCase(Locale.ROOT);
                Intrinsics.checkNotNullExpressionValue(lowerCase, "this as java.lang.String).toLowerCase(Locale.ROOT)");
                // "[Error]" is matched case-sensitively on the raw line, while "failed" and
                // "rejected" are matched on the lower-cased copy, so "Failed" also counts.
                if (StringsKt.contains((String) obj, "[Error]", false) || StringsKt.contains(lowerCase, "failed", false) || StringsKt.contains(lowerCase, "rejected", false)) {
                    String detail = (String) obj;
                    if (StringsKt.contains(detail, "] ", false)) {
                        // Example: "x [Error] core: dial > refused" loses everything through the
                        // first "] ", leaving "core: dial > refused", and the split at " > " below
                        // leaves "refused".
                        detail = StringsKt.substringAfter(detail, "] ", detail);
                    }
                    // Keep only the text after " > " as the error message.
                    int arrowIndex = StringsKt.indexOf(detail, " > ", 0, false);
                    if (arrowIndex != -1) {
                        detail = detail.substring(arrowIndex + 3, detail.length());
                        Intrinsics.checkNotNullExpressionValue(detail, "substring(...)");
                    }
                    // Cut to 160 characters; a blank result leaves lastError holding its previous
                    // value.
                    String message = StringsKt.take(StringsKt.trim(detail).toString(), 160);
                    if (!StringsKt.isBlank(message)) {
                        error = message;
                    }
                }
                if (error != null) {
                    XrayCoreManager.lastError = error;
                }
                return Unit.INSTANCE;
            case 1:
                if (obj instanceof t) {
                    return (t) obj;
                }
                return null;
            case 2:
                N.b_2 preferences = (N.b_2) obj;
                N.e_2 counterKey = X1.k_2.c;
                long count = 0;
                // The count stored under counterKey is a Long, not a Set, so the loop leaves that
                // entry alone.
                for (Map.Entry entry : (Set<Map.Entry>) preferences.a().entrySet()) {
                    if (entry.getValue() instanceof Set) {
                        N.e_2 key = (N.e_2) entry.getKey();
                        Set set = (Set) entry.getValue();
                        String dateString = X1.k_2.b(System.currentTimeMillis());
                        // A set containing the current string is replaced by a one-element set
                        // holding just that string; any other set-valued key is removed.
                        if (set.contains(dateString)) {
                            HashSet values = new HashSet(1);
                            Objects.requireNonNull(dateString);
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
                // When no entries are kept, the counter key is removed instead of being stored as
                // 0.
                if (count == 0) {
                    preferences.d(counterKey);
                    return null;
                }
                preferences.e(counterKey, Long.valueOf(count));
                return null;
            case 3:
                return null;
            case 4:
                return null;
            case 5:
                return null;
            case 6:
                return null;
            default:
                J.b_2 corruption = (J.b_2) obj;
                Intrinsics.checkNotNullParameter(corruption, "ex");
                Log.w("FirebaseSessions", "CorruptionException in session configs DataStore", corruption);
                return m2.k_2.b;
        }
    }
}
