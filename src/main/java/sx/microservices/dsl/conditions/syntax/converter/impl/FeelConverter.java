/*
 * Evaluates FEEL expressions written as #{...} with the Camunda FEEL engine, against the global
 * context merged with an optional per-call context. The delimiters are removed and the expression
 * is evaluated. A successful result is returned as it is, while a failure is logged and rethrown
 * as ConverterException.
 */
package sx.microservices.dsl.conditions.syntax.converter.impl;

import static org.camunda.feel.impl.SpiServiceLoader.loadFunctionProvider;
import static org.camunda.feel.impl.SpiServiceLoader.loadValueMapper;
import static sx.microservices.dsl.util.StringUtil.substringBetween;

import camundajar.impl.scala.util.Either;
import camundajar.impl.scala.util.Left;

import io.micronaut.core.annotation.NonNull;
import io.micronaut.core.annotation.Nullable;
import io.micronaut.core.util.StringUtils;

import java.util.Map;
import java.util.Optional;

import org.camunda.feel.FeelEngine;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import sx.microservices.dsl.conditions.semantic.LemmaAggregate;
import sx.microservices.dsl.conditions.syntax.converter.Converter;
import sx.microservices.dsl.exception.ConverterException;

public class FeelConverter implements Converter {

    private static final Logger log = LoggerFactory.getLogger(FeelConverter.class);


    private static final String OPEN_TOKEN = "#{";
    private static final String CLOSE_TOKEN = "}";

    private final Map<String, Object> globalContext;


    /**
     * Built once per converter instance, with a value mapper and a function provider found through
     * the engine's service loader.
     */
    final FeelEngine engine = new FeelEngine.Builder()
            .valueMapper(loadValueMapper())
            .functionProvider(loadFunctionProvider())
            .build();

    public FeelConverter(Map<String, Object> globalContext) {
        this.globalContext = globalContext;
    }

    @Override
    public boolean isApplicable(@NonNull Object value) {
        log.debug("isApplicable() >> check applicability fo value: {}", value);
        // Only non-empty strings whose trimmed form starts with #{ and ends with } qualify, so
        // '${x}' is left to JuelConverter.
        if (!(value instanceof String))
            return false;

        if (StringUtils.isEmpty((String) value))
            return false;

        return ((String) value).trim().startsWith(OPEN_TOKEN) && ((String) value).trim().endsWith(CLOSE_TOKEN);
    }

    /**
     * With no local context the global map is used directly. With one, mergeContext nests a global
     * map that lacks a 'context' key under 'context', so FEEL reaches its names as context.name.
     */
    @Override
    public Object convert(@NonNull Object value, @Nullable Map<String, Object> localContext, @Nullable Map<String, LemmaAggregate> filters) {
        // get current context + context of current item
        Map<String, Object> combinedContext = Optional.ofNullable(localContext)
                .map(lc -> mergeContext(globalContext, lc))
                .orElse(globalContext);

        String expression = substringBetween((String) value, OPEN_TOKEN, CLOSE_TOKEN);
        return executeExpression(expression, combinedContext);
    }

    private Object executeExpression(@NonNull final String expression, @Nullable final Map<String, Object> context) {
        log.debug("executeExpression() >> evaluate expression: {}", expression);

        // evalExpression returns an Either: Right holds the value, which may be null, and Left
        // holds the failure, which is why the cast below holds.
        Either<FeelEngine.Failure, Object> result = engine.evalExpression(expression, context);
        if (result.isRight()) {
            Object value = result.getOrElse(() -> null);
            log.debug("executeExpression() >> result is: {} ", value);
            return value;
        } else {
            String failure = ((Left<FeelEngine.Failure, Object>) result).value().message();
            log.warn("executeExpression() >> Can't evaluate expression: {}, because: {}", expression, failure);
            throw new ConverterException(String.format("Failed to evaluate expression: %s, because: %S ", expression, failure));
        }
    }

    @Override
    public Object convert(@NonNull Object value, @Nullable Map<String, Object> context) {
        return convert(value, context, null);
    }

    @Override
    public Object convert(@NonNull Object value) {
        return convert(value, null, null);
    }
}
