package result;

/**
 * An ABI name and the asset stream opened for it.
 */
public final class AbiAsset {
    public final Object first;
    public final Object second;

    public AbiAsset(Object first, Object second) {
        this.first = first;
        this.second = second;
    }
}
