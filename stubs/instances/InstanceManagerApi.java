// Stand-in for a Flutter plugin instance manager API.
package instances;

import bridge.BinaryMessenger;
import bridge.Codec;
import kotlin.Lazy;
import kotlin.LazyKt;

public class InstanceManagerApi {
    public static final Lazy<Codec> codec = LazyKt.lazy(Codec::new);
    public BinaryMessenger messenger;
    public InstanceManagerApi(BinaryMessenger messenger) { this.messenger = messenger; }
}
