/*
 * Parses a dotted mapping path into a Chain. The path is split on ".", segments are trimmed and
 * empty ones dropped, and getType classifies each remaining segment by the text in its square
 * brackets so the matching Element can be built. Each element also carries the path so far, with
 * every segment followed by a dot.
 */
package sx.microservices.dsl.conditions.syntax.converter.mapper;

import io.micronaut.core.annotation.NonNull;
import io.micronaut.core.util.StringUtils;

import java.util.Arrays;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import sx.microservices.dsl.util.StringUtil;

public class ChainUtil {

    private static final Logger log = LoggerFactory.getLogger(ChainUtil.class);

    private static final String SEPARATOR = ".";
    private static final String OPEN_TOKEN = "[";
    private static final String CLOSE_TOKEN = "]";
    private static final String EXPRESSION_TOKEN = "?";
    private static final String LABEL_TOKEN = "*";
    private static final String RANGE_TOKEN = "-";
    private static final String SINGLETON_TOKEN = "->";

    public static final String FIRST_ELEMENT = "firstElement";
    public static final String POINTER = "pointer";
    public static final String LABEL = "label";
    public static final String RANGE = "range";
    public static final String EXPRESSION = "expression";
    public static final String SIMPLE = "simple";

    @NonNull
    public static Chain getChain(
            @NonNull
            final String path) {
        log.debug("getChain() >> get chain from path:{}", path);
        // Blank segments, as from "a..b" or a trailing dot, are filtered out here, so they add no
        // element and do not change subPath.
        final String[] strings = Arrays.stream(StringUtil.split(path, SEPARATOR))
                .sequential()
                .map(String::trim)
                .filter(StringUtils::isNotEmpty)
                .toArray(String[]::new);

        final Chain chain = new Chain();
        String subPath = "";
        for (final String element : strings) {
            // subPath grows before the element is built, so it includes the current segment:
            // "context.orders[0].id" gives "context.", "context.orders[0]." and
            // "context.orders[0].id.".
            subPath = subPath + element + SEPARATOR;
            switch (getType(element)) {
                case FIRST_ELEMENT:
                    // Brackets whose content fits no other type, such as "items[]", select index 0
                    // as a singleton.
                    chain.append(Chain.Element.createElementWithPointer(StringUtil.substringBefore(element, OPEN_TOKEN).trim(), 0, subPath));
                    break;
                case POINTER:
                    final String pointerExpr = StringUtil.substringBetween(element, OPEN_TOKEN, CLOSE_TOKEN).trim();
                    chain.append(Chain.Element.createElementWithPointer(StringUtil.substringBefore(element, OPEN_TOKEN).trim(), Integer.parseInt(pointerExpr), subPath));
                    break;
                case LABEL:
                    final String labelExpr = StringUtil.substringBetween(element, OPEN_TOKEN, CLOSE_TOKEN).trim();
                    // A "->" marks the label as singleton, and the filter name is then the text
                    // between "*" and "->": "[*vip->]" gives "vip" with singleton true, and
                    // "[*vip]" gives "vip" with singleton false.
                    final boolean labelSingleton = labelExpr.contains(SINGLETON_TOKEN);
                    final String filterName = labelSingleton ? StringUtil.substringBetween(labelExpr, LABEL_TOKEN, SINGLETON_TOKEN).trim()
                            : StringUtil.substringAfter(labelExpr, LABEL_TOKEN).trim();
                    chain.append(Chain.Element.createElementWithFilter(StringUtil.substringBefore(element, OPEN_TOKEN).trim(), filterName, labelSingleton, subPath));
                    break;
                case RANGE:
                    chain.append(Chain.Element.createElementWithRange(
                            StringUtil.substringBefore(element, OPEN_TOKEN).trim(),
                            StringUtil.substringBetween(element, OPEN_TOKEN, CLOSE_TOKEN).trim(), subPath));
                    break;
                case EXPRESSION:
                    final String expression = StringUtil.substringBetween(element, OPEN_TOKEN, CLOSE_TOKEN).trim();
                    final boolean singleton = expression.contains(SINGLETON_TOKEN);
                    // As with labels, "->" marks a singleton and the expression is the text after
                    // "?", cut at "->" when present, so "[?active->]" yields "active" as a
                    // singleton.
                    final String filterExpression = singleton ? StringUtil.substringBetween(expression, EXPRESSION_TOKEN, SINGLETON_TOKEN).trim()
                            : StringUtil.substringAfter(expression, EXPRESSION_TOKEN).trim();
                    chain.append(Chain.Element.createElementWithExpression(StringUtil.substringBefore(element, OPEN_TOKEN).trim(), filterExpression, singleton, subPath));
                    break;
                case SIMPLE:
                default:
                    chain.append(element, subPath);
            }
        }

        return chain;
    }

    @NonNull
    private static String getType(
            @NonNull
            final String element) {
        // Checks run in a fixed order, digits, then "?", then "*", with "-" last, so a label or
        // expression carrying the "->" singleton marker, which contains "-", is never taken for a
        // range.
        if (element.contains(OPEN_TOKEN) && element.contains(CLOSE_TOKEN)) {
            final String expression = StringUtil.substringBetween(element, OPEN_TOKEN, CLOSE_TOKEN).trim();
            if (StringUtil.isNumeric(expression)) {
                return POINTER;
            }
            if (expression.contains(EXPRESSION_TOKEN)) {
                return EXPRESSION;
            }
            if (expression.contains(LABEL_TOKEN)) {
                return LABEL;
            }
            if (expression.contains(RANGE_TOKEN)) {
                return RANGE;
            }
            return FIRST_ELEMENT;
        }
        // A segment lacking either bracket is treated as a plain name.
        return SIMPLE;
    }

    /**
     * Only static methods are offered, so no instances are created.
     */
    private ChainUtil() {
    }

}
