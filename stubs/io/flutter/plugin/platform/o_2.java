// Stand-in for an obfuscated Flutter plugin class.
package io.flutter.plugin.platform;

public class o_2 {
    public Boolean value;
    public void f(boolean value) { this.value = value; }
}
