/*
 * Static string helpers: an emptiness check, a digit check, a split that respects quotes and
 * nesting, and substring extraction around markers. The split tracks nesting depth and quote state
 * in one scan, and the class cannot be instantiated.
 */
package sx.microservices.dsl.util;

import io.micronaut.core.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

public final class StringUtil {

    private static final String OPENERS = "[{";
    private static final String CLOSERS = "]}";
    private static final char QUOTE = '\'';

    public static boolean isNoneEmpty(@Nullable final String text) {
        return text != null && !text.isEmpty();
    }

    public static boolean isNumeric(@Nullable final String text) {
        // Digits are tested with Character.isDigit, so non-ASCII digits also pass, while signs,
        // decimal points and the empty string do not.
        return isNoneEmpty(text) && text.chars().allMatch(Character::isDigit);
    }

    /**
     * Splits the text by the separator, leaving out empty pieces.
     * A separator inside '…' quotes, […] brackets or {…} braces does not split.
     */
    public static String[] split(@Nullable final String text, final String separator) {
        final List<String> pieces = new ArrayList<>();
        if (text == null) {
            return new String[0];
        }
        int depth = 0;
        boolean quoted = false;
        int start = 0;
        int i = 0;
        while (i < text.length()) {
            final char c = text.charAt(i);
            // Quotes are checked first and toggle at any depth, so a quote inside brackets still
            // starts a quoted run, and a quote cannot be escaped.
            if (c == QUOTE) {
                quoted = !quoted;
            } else if (!quoted && OPENERS.indexOf(c) >= 0) {
                depth++;
            } else if (!quoted && CLOSERS.indexOf(c) >= 0 && depth > 0) {
                depth--;
            } else if (!quoted && depth == 0 && text.startsWith(separator, i)) {
                pieces.add(text.substring(start, i));
                i += separator.length();
                start = i;
                continue;
            }
            i++;
        }
        pieces.add(text.substring(start));
        // Example: split("a,[b,c],,d", ",") collects "a", "[b,c]", "" and "d", and the filter
        // drops the empty piece, leaving three elements.
        return pieces.stream().filter(StringUtil::isNoneEmpty).toArray(String[]::new);
    }

    /**
     * The text after the first open up to the last close; null when either is missing.
     */
    @Nullable
    public static String substringBetween(@Nullable final String text, final String open, final String close) {
        if (text == null) {
            return null;
        }
        final int start = text.indexOf(open);
        if (start < 0) {
            return null;
        }
        final int end = text.lastIndexOf(close);
        // This single test rejects both a missing close, where end is -1, and a close that ends
        // before the open does.
        if (end < start + open.length()) {
            return null;
        }
        return text.substring(start + open.length(), end);
    }

    public static String substringBefore(final String text, final String separator) {
        final int index = text.indexOf(separator);
        return index < 0 ? text : text.substring(0, index);
    }

    public static String substringAfter(final String text, final String separator) {
        final int index = text.indexOf(separator);
        // Unlike substringBefore, a missing separator yields the empty string rather than the
        // whole text.
        return index < 0 ? "" : text.substring(index + separator.length());
    }

    private StringUtil() {
        throw new UnsupportedOperationException("This is a utility class and cannot be instantiated");
    }
}
