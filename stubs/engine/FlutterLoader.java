// Stand-in for the Flutter engine's loader.
package engine;

public class FlutterLoader {
    public FlutterJNI jni;
    public FlutterLoader(FlutterJNI jni) { this.jni = jni; }
}
