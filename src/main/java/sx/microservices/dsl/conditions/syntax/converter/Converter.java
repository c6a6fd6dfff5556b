/*
 * Sets the contract for turning a raw condition value into its runtime form, with an optional
 * context and filters. A converter is chosen through isApplicable before convert is called, and
 * mergeContext builds the context that expression converters evaluate against.
 */
package sx.microservices.dsl.conditions.syntax.converter;

import io.micronaut.core.annotation.NonNull;
import io.micronaut.core.annotation.Nullable;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import sx.microservices.dsl.conditions.semantic.LemmaAggregate;

public interface Converter {

    String CONTEXT = "context";
    String ITEM = "item";


    boolean isApplicable(@NonNull final Object value);

    Object convert(@NonNull final Object value, @Nullable final Map<String, Object> context, @Nullable final Map<String, LemmaAggregate> filters);

    Object convert(@NonNull final Object value, @Nullable final Map<String, Object> context);

    Object convert(@NonNull final Object value);

    @NonNull
    default Map<String, Object> mergeContext(@NonNull final Map<String, Object> globalContext, @NonNull final Map<String, Object> localContext) {
        // Example: global {context: G, x: 1} and local {item: I, Context: L} merge to {context: G,
        // item: I}. When global has no 'context' key, the whole global map sits under 'context',
        // so its names are reached only through that key.
        HashMap<String, Object> result = new HashMap<>();
        // yes, we should always add context 'as is', if it provided
        result.put(CONTEXT, Optional.ofNullable(globalContext.get(CONTEXT)).orElse(globalContext));
        // local entries are added on top, except a local 'context' key
        localContext.forEach((k, v) -> {
            if (!CONTEXT.equalsIgnoreCase(k))
                result.put(k, v);
        });

        return result;
    }

}
