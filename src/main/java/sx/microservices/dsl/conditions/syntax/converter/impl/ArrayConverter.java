/*
 * Turns a bracketed list literal into a java.util.List. Each comma-separated element is converted
 * again through the shared ValueConverter, so elements get the same handling as top-level values.
 */
package sx.microservices.dsl.conditions.syntax.converter.impl;

import static sx.microservices.dsl.util.StringUtil.split;
import static sx.microservices.dsl.util.StringUtil.substringBetween;

import io.micronaut.core.annotation.NonNull;
import io.micronaut.core.annotation.Nullable;
import io.micronaut.core.util.StringUtils;

import java.util.Arrays;
import java.util.Map;
import java.util.stream.Collectors;

import lombok.AllArgsConstructor;

import sx.microservices.dsl.conditions.semantic.LemmaAggregate;
import sx.microservices.dsl.conditions.syntax.converter.Converter;
import sx.microservices.dsl.conditions.syntax.converter.ValueConverter;

@AllArgsConstructor
public class ArrayConverter implements Converter {

    private static final String OPEN_TOKEN = "[";
    private static final String CLOSE_TOKEN = "]";

    private final ValueConverter valueConverter;

    @Override
    public boolean isApplicable(@NonNull Object value) {
        if (!(value instanceof String))
            return false;

        if (StringUtils.isEmpty((String) value))
            return false;

        // The test uses the trimmed text: ' [1, 2] ' matches, while '[1, 2' and an empty string do
        // not.
        return ((String) value).trim().startsWith(OPEN_TOKEN) && ((String) value).trim().endsWith(CLOSE_TOKEN);
    }

    @Override
    public Object convert(@NonNull Object value, @Nullable Map<String, Object> context, @Nullable Map<String, LemmaAggregate> filters) {
        String array = substringBetween((String) value, OPEN_TOKEN, CLOSE_TOKEN);
        String[] split = split(array, ",");
        // Each element is trimmed and converted with the same context and filters. For example, '[
        // ${n} , 7 ]' gives the elements '${n}' and '7', and each is dispatched on its own.
        return Arrays.stream(split)
                .map(String::trim)
                .map(s -> valueConverter.convert(s, context, filters))
                .collect(Collectors.toList());
    }

    @Override
    public Object convert(@NonNull final Object value, @Nullable final Map<String, Object> context) {
        // Both shorter overloads delegate here with null filters; the one-argument form also
        // passes a null context.
        return convert(value, context, null);
    }

    @Override
    public Object convert(@NonNull final Object value) {
        return convert(value, null);
    }
}
