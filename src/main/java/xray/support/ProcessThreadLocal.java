/*
 * Gives each thread an initial value of 0, calling the supplier once per thread before returning
 * it.
 */
package xray.support;

public final class ProcessThreadLocal extends ThreadLocal {
    public final ProcessSupplier supplier;

    public ProcessThreadLocal(ProcessSupplier processSupplier) {
        this.supplier = processSupplier;
    }

    @Override // java.lang.ThreadLocal
    public final Object initialValue() {
        this.supplier.get();
        return 0;
    }
}
