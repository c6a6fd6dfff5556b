/*
 * Declines every value in isApplicable, and each of its three convert overloads throws
 * UnsupportedOperationException, so only a direct convert call reaches it and that call fails.
 */
package sx.microservices.dsl.conditions.syntax.converter.impl;

import io.micronaut.core.annotation.NonNull;
import io.micronaut.core.annotation.Nullable;

import java.util.Map;

import sx.microservices.dsl.conditions.semantic.LemmaAggregate;
import sx.microservices.dsl.conditions.syntax.converter.Converter;

public class TemplateConverter implements Converter {

    @Override
    public boolean isApplicable(@NonNull final Object value) {
        // Because this returns false, callers that test isApplicable first never select this
        // converter.
        return false;
    }

    @Override
    public Object convert(@NonNull Object value, @Nullable Map<String, Object> context, @Nullable Map<String, LemmaAggregate> filters) {
        throw new UnsupportedOperationException("Not implemented!!!");
    }

    @Override
    public Object convert(@NonNull Object value, @Nullable Map<String, Object> context) {
        throw new UnsupportedOperationException("Not implemented!!!");
    }

    @Override
    public Object convert(@NonNull Object value) {
        throw new UnsupportedOperationException("Not implemented!!!");
    }

}
