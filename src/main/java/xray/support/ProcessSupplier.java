package xray.support;

import java.util.function.Supplier;

public final class ProcessSupplier implements Supplier {
    @Override // java.util.function.Supplier
    public final Object get() {
        // Reads XrayCoreManager's process field; the value itself is not used.
        Process process = XrayCoreManager.process;
        return 0;
    }
}
