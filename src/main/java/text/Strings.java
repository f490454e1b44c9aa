package text;

public final class Strings {

    public static boolean isBlank(String text) {
        for (int n = 0; n < text.length(); n++) {
            if (!Character.isWhitespace(text.charAt(n))) {
                return false;
            }
        }
        return true;
    }
}
