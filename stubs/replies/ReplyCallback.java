// Stand-in for a Flutter plugin reply callback.
package replies;

public class ReplyCallback implements Runnable {
    public long id;
    public int kind;
    public volatile boolean arrived;
    public ReplyCallback(long id, int kind) { this.id = id; this.kind = kind; }

    @Override
    public void run() { arrived = true; }
}
