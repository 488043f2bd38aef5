// Stand-in for the Flutter engine's binary messenger.
package bridge;

public interface BinaryMessenger {
    void send(String channel, Object message, Runnable reply);
}
