/*
 * Dispatches a value to an applicable converter among the template, array, JEXL, FEEL and mapper
 * converters, and falls back to DefaultConverter for literals. The array and mapper converters
 * hold this dispatcher and call back into it for nested values. The global context and the
 * mapping-failure flag go to the converters that take them.
 */
package sx.microservices.dsl.conditions.syntax.converter;

import static java.util.Objects.nonNull;

import io.micronaut.core.annotation.NonNull;
import io.micronaut.core.annotation.Nullable;

import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import sx.microservices.dsl.conditions.semantic.LemmaAggregate;
import sx.microservices.dsl.conditions.syntax.converter.impl.ArrayConverter;
import sx.microservices.dsl.conditions.syntax.converter.impl.DefaultConverter;
import sx.microservices.dsl.conditions.syntax.converter.impl.FeelConverter;
import sx.microservices.dsl.conditions.syntax.converter.impl.JuelConverter;
import sx.microservices.dsl.conditions.syntax.converter.impl.MapperConverter;
import sx.microservices.dsl.conditions.syntax.converter.impl.TemplateConverter;

public class ValueConverter {

    private static final Logger log = LoggerFactory.getLogger(ValueConverter.class);

    private final List<Converter> converters;


    public ValueConverter(Map<String, Object> globalContext, boolean failOnErrorMapping) {
        // this is handed out before converters is assigned. The callbacks run only later, from
        // convert, by which time the list is set.
        this.converters = List.of(
                new TemplateConverter(),
                new ArrayConverter(this),
                new JuelConverter(globalContext),
                new FeelConverter(globalContext),
                new MapperConverter(globalContext, this, failOnErrorMapping)
        );
    }

    public Object convert(@NonNull final Object value, @Nullable final Map<String, Object> context, @Nullable final Map<String, LemmaAggregate> filters) {
        if (log.isTraceEnabled()) {
            log.trace("Convert value: {}, with filters: {}", value, nonNull(filters));
        }

        // findAny picks an applicable converter from this list. If none applies, the
        // DefaultConverter built here handles the value; one is created on every call, because
        // orElse evaluates its argument eagerly.
        Object result = converters.stream()
                .filter(converter -> converter.isApplicable(value))
                .findAny()
                .orElse(new DefaultConverter())
                .convert(value, context, filters);

        if (log.isDebugEnabled()) {
            log.debug("Convert value: {}, with filters: {}, result: {}", value, nonNull(filters), result);
        }

        return result;
    }
}
