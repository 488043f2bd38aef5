// Stand-in for the Flutter engine's event sink of an event channel.
package bridge;

public interface StatusSink {
    void send(Object event);
}
