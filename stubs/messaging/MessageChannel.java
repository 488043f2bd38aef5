// Stand-in for EmojiCompat's MetadataRepo and a Flutter message channel.
package messaging;

import android.graphics.Typeface;
import bridge.BinaryMessenger;
import bridge.Codec;
import java.nio.ByteBuffer;

public class MessageChannel {
    public Typeface typeface;
    public ByteBuffer metadata;
    public BinaryMessenger messenger;
    public String name;
    public Codec codec;
    public Object taskQueue;

    public MessageChannel(Typeface typeface, ByteBuffer metadata) {
        this.typeface = typeface;
        this.metadata = metadata;
    }

    public MessageChannel(BinaryMessenger messenger, String name, Codec codec, Object taskQueue) {
        this.messenger = messenger;
        this.name = name;
        this.codec = codec;
        this.taskQueue = taskQueue;
    }
    /**
     * Sends the message unencoded; the real channel first encodes it with its codec.
     */
    public void send(Object message, Runnable reply) { messenger.send(name, message, reply); }
}
