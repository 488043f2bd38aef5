/*
 * Supplies one of several fixed objects through Function0.invoke, chosen by the kind given to the
 * constructor; the constructor taking an m ignores its argument and always selects kind 2. Kind 0
 * validates a single-protocol list and builds a q_2 from a p_2 configured with it, while the other
 * kinds return a constant, a fresh instance or a shared value.
 */
package xray.support;

import R3.k_2;
import R3.m;

import V3.p_2;
import V3.q_2;
import V3.r_2;

import j2.A_2;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

public final class ConfigProvider implements Function0 {
    /**
     * Selects the branch in invoke; any value outside 0 to 5 falls to the default branch.
     */
    public final int kind;

    public ConfigProvider(int kind) {
        this.kind = kind;
    }

    public ConfigProvider(m source) {
        this.kind = 2;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        int providerKind = this.kind;
        Collection collection = null;
        switch (providerKind) {
            case 0:
                p_2 builder = new p_2();
                // The list holds only H2_PRIOR_KNOWLEDGE, so every validation below passes and
                // none of the exceptions is thrown for this input.
                List protocols = CollectionsKt.toMutableList(CollectionsKt.listOf(r_2.H2_PRIOR_KNOWLEDGE));
                r_2 priorKnowledge = r_2.H2_PRIOR_KNOWLEDGE;
                if (!protocols.contains(priorKnowledge) && !protocols.contains(r_2.HTTP_1_1)) {
                    throw new IllegalArgumentException(("protocols must contain h2_prior_knowledge or http/1.1: " + protocols).toString());
                }
                if (protocols.contains(priorKnowledge) && protocols.size() > 1) {
                    throw new IllegalArgumentException(("protocols containing h2_prior_knowledge cannot use other protocols: " + protocols).toString());
                }
                if (protocols.contains(r_2.HTTP_1_0)) {
                    throw new IllegalArgumentException(("protocols must not contain http/1.0: " + protocols).toString());
                }
                if (!protocols.contains(null)) {
                    protocols.remove(r_2.SPDY_3);
                    // Wrapping the list as unmodifiable keeps builder.o from being changed through
                    // the reference stored in the builder.
                    List unmodifiableList = Collections.unmodifiableList(protocols);
                    Intrinsics.checkNotNullExpressionValue(unmodifiableList, "unmodifiableList(protocolsCopy)");
                    builder.o = unmodifiableList;
                    Intrinsics.checkNotNullParameter(TimeUnit.SECONDS, "unit");
                    builder.r = W3.b_2.b();
                    builder.s = W3.b_2.b();
                    builder.t = W3.b_2.b();
                    builder.f = false;
                    return new q_2(builder);
                }
                throw new IllegalArgumentException("protocols must not contain null");
            case 1:
                return 33554432;
            case 2:
                // The list is always empty, so collection stays null and invoke returns the shared
                // k_2.a instead of a new array.
                ArrayList arrayList2 = new ArrayList(0);
                if (!arrayList2.isEmpty()) {
                    collection = arrayList2;
                }
                return collection != null ? (P3.d_2[]) collection.toArray(new P3.d_2[0]) : k_2.a;
            case 3:
                return new e3.b_2(1);
            case 4:
                return new f3.c_2(0);
            case 5:
                return new f3.c_2(1);
            default:
                A_2 element = A_2.a;
                return new R3.h_2(element);
        }
    }
}
