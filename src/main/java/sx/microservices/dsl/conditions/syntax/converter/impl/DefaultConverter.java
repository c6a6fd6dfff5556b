/*
 * Fallback that parses plain literals (booleans, integers and single-quoted strings) and returns
 * anything else unchanged.
 */
package sx.microservices.dsl.conditions.syntax.converter.impl;

import io.micronaut.core.annotation.NonNull;
import io.micronaut.core.annotation.Nullable;

import java.util.Map;

import sx.microservices.dsl.conditions.semantic.LemmaAggregate;
import sx.microservices.dsl.conditions.syntax.converter.Converter;
import sx.microservices.dsl.util.StringUtil;

public class DefaultConverter implements Converter {

    public static final String SUFFIX = "'";

    @Override
    public boolean isApplicable(@NonNull Object value) {
        return true;
    }

    @Override
    public Object convert(@NonNull final Object value, @Nullable final Map<String, Object> context, @Nullable final Map<String, LemmaAggregate> filters) {
        if (value instanceof String) {
            String string = (String) value;
            // The comparison ignores case, so 'TRUE' yields Boolean.TRUE.
            if ("true".equalsIgnoreCase(string) || "false".equalsIgnoreCase(string))
                return Boolean.valueOf(string);

            try {
                // A failed parse falls to the catch: '42' gives 42, while '3.5', or '2147483648'
                // which is past int range, stays a string.
                return Integer.valueOf(string);
            } catch (Exception e) {
                // Integers are tried first, so the quoted text '42' fails to parse and comes back
                // as the string 42, not as an Integer.
                if (string.startsWith(SUFFIX) && string.endsWith(SUFFIX)) {
                    return StringUtil.substringBetween(string, SUFFIX, SUFFIX);
                } else {
                    return value;
                }
            }
        }

        return value;
    }

    @Override
    public Object convert(@NonNull final Object value, @Nullable final Map<String, Object> context) {
        return convert(value, context, null);
    }

    @Override
    public Object convert(@NonNull final Object value) {
        return convert(value, null, null);
    }
}
