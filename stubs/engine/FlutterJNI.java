// Stand-in for the Flutter engine's JNI bridge.
package engine;

public class FlutterJNI {
    public volatile boolean prefetched;
    public void prefetchDefaultFontManager() { prefetched = true; }
}
