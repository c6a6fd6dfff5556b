/*
 * Resolves strings of the form @{path} by handing the inner path, the global context (merged with
 * any local context) and optional filters to a new Mapper on each call. isApplicable decides which
 * strings qualify, and the one- and two-argument convert overloads pass null for the missing
 * arguments to the three-argument form. Results for paths rooted at "context." are memoised in a
 * concurrent map keyed by getHashCode. The same map is also handed to every Mapper.
 */
package sx.microservices.dsl.conditions.syntax.converter.impl;

import io.micronaut.core.annotation.NonNull;
import io.micronaut.core.annotation.Nullable;
import io.micronaut.core.util.StringUtils;

import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import sx.microservices.dsl.conditions.semantic.LemmaAggregate;
import sx.microservices.dsl.conditions.syntax.converter.Converter;
import sx.microservices.dsl.conditions.syntax.converter.ValueConverter;
import sx.microservices.dsl.conditions.syntax.converter.mapper.Mapper;
import sx.microservices.dsl.util.StringUtil;

public class MapperConverter implements Converter {

    private static final Logger log = LoggerFactory.getLogger(MapperConverter.class);

    private static final String ASTERISK = "*";
    public static final String OPEN_TOKEN = "@{";
    public static final String CLOSE_TOKEN = "}";

    public static final String CONTEXT = "context";
    public static final String ITEM = "item";
    public static final String FILTER = "filter";
    public static final String KEY = "key";

    /**
     * Shared between convert and every Mapper created here; keys are getHashCode strings, and this
     * class only adds entries, so they persist for the converter's lifetime.
     */
    private final Map<String, Object> cache = new ConcurrentHashMap<String, Object>();

    private final Map<String, Object> globalContext;
    private final ValueConverter valueConverter;
    private final boolean failOnErrorMapping;

    public MapperConverter(
            @NonNull
            final Map<String, Object> globalContext,
            @NonNull
            final ValueConverter valueConverter,
            boolean failOnErrorMapping) {
        this.valueConverter = valueConverter;
        this.globalContext = globalContext;
        this.failOnErrorMapping = failOnErrorMapping;
    }

    @Override
    public boolean isApplicable(@NonNull final Object value) {
        log.debug("isApplicable() >> check applicability fo value: {}", value);
        // Non-strings and empty strings are rejected before trimming; the rest must, once trimmed,
        // start with "@{" and end with "}", so " @{context.a} " qualifies while "@{a} x" does not.
        if (!(value instanceof String)) {
            return false;
        }
        if (StringUtils.isEmpty((String) value)) {
            return false;
        }
        return ((String) value).trim().startsWith(OPEN_TOKEN) && ((String) value).trim().endsWith(CLOSE_TOKEN);
    }

    @Override
    public Object convert(
            @NonNull
            final Object value,
            @Nullable
            final Map<String, Object> localContext,
            @Nullable
            final Map<String, LemmaAggregate> filters) {
        log.debug("convert(3) >> Convert value: {}, with local context: {}", value, Objects.nonNull(localContext));
        // The value is cast to String unchecked, so only values that isApplicable accepts should
        // reach here; path is the text between "@{" and "}".
        final String path = StringUtil.substringBetween((String) value, OPEN_TOKEN, CLOSE_TOKEN);
        // Only paths beginning with "context." go through the cache; any other path is resolved
        // afresh on every call.
        if (path.startsWith(CONTEXT.concat("."))) {
            final String hashCode = getHashCode(value, filters);
            log.debug("convert(3) >> Hashcode for value: {} is {}", value, hashCode);
            if (cache.containsKey(hashCode)) {
                final Object cached = cache.get(hashCode);
                log.debug("convert(3) >> Return for value: {}, from cache object: {}", value, cached);
                return cached;
            }
            final Object result = callConverter(localContext, filters, path);
            // Null results are not stored, so a path that resolves to null is looked up again next
            // time.
            if (Objects.nonNull(result)) {
                cache.put(hashCode, result);
            }
            return result;
        }
        return callConverter(localContext, filters, path);
    }

    @Nullable
    private Object callConverter(
            @Nullable
            Map<String, Object> localContext,
            @Nullable
            Map<String, LemmaAggregate> filters,
            final String path) {
        // With no local context the global map is used as is; otherwise mergeContext combines the
        // two before the Mapper sees them.
        Map<String, Object> combinedContext = Optional.ofNullable(localContext)
                .map(lc -> mergeContext(globalContext, lc))
                .orElse(globalContext);
        return new Mapper(path, combinedContext, filters, cache, valueConverter, failOnErrorMapping).getValue();
    }

    @Override
    public Object convert(
            @NonNull
            final Object value,
            @Nullable
            Map<String, Object> localContext) {
        log.debug("convert(2) >> Convert value: {}", value);
        return convert(value, localContext, null);
    }

    @Override
    public Object convert(
            @NonNull
            Object value) {
        log.debug("convert(1) >> Convert value: {}", value);
        return convert(value, null, null);
    }

    @NonNull
    private String getHashCode(
            @NonNull
            final Object value,
            @Nullable
            final Map<String, LemmaAggregate> filters) {
        log.debug("getHashCode() >> Get hash for value: {}", value);
        // A value without "*" has no filter label, so its own String hash is the key; a value with
        // "*" mixes in the filters' hash, keying on Objects.hash(value, filters.hashCode()), so
        // one path under different filters gets separate entries, and with null filters it falls
        // back to value.hashCode().
        if (value instanceof String && !((String) value).contains(ASTERISK)) {
            return String.valueOf(value.hashCode());
        }
        return String.valueOf(
                Optional
                        .ofNullable(filters)
                        .map(m -> Objects.hash(value, filters.hashCode()))
                        .orElse(value.hashCode()));
    }
}
