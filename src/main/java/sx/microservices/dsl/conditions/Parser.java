/*
 * Contract for turning a condition expression into a LemmaAggregate, with filters given either
 * already parsed or as raw values to convert.
 */
package sx.microservices.dsl.conditions;

import io.micronaut.core.annotation.NonNull;
import io.micronaut.core.annotation.Nullable;

import java.util.Map;

import sx.microservices.dsl.conditions.semantic.LemmaAggregate;

public interface Parser {

    LemmaAggregate parse(@NonNull final String expression, @Nullable final Map<String, LemmaAggregate> filters);

    LemmaAggregate parseWithRawFilters(@NonNull final String expression, @Nullable final Map<String, Object> filters);

}
