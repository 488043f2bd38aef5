package text;

public abstract class StringHelper {
    public static String plus(String text, Object other) {
        return text + other;
    }
}
