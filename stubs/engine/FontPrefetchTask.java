// Stand-in for a Flutter engine font prefetch task.
package engine;

public class FontPrefetchTask {
    public FlutterLoader loader;
    public FontPrefetchTask(FlutterLoader loader) { this.loader = loader; }
}
