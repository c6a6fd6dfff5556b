/*
 * Evaluates ${...} expressions with Apache Commons JEXL, against the global context merged with an
 * optional local one. The delimiters are removed, the expression is parsed again on every call,
 * and the merged map is copied into a fresh MapContext for evaluation.
 */
package sx.microservices.dsl.conditions.syntax.converter.impl;

import static java.util.Objects.isNull;
import static sx.microservices.dsl.util.StringUtil.substringBetween;

import io.micronaut.core.annotation.NonNull;
import io.micronaut.core.annotation.Nullable;
import io.micronaut.core.util.StringUtils;

import java.util.Map;
import java.util.Optional;

import org.apache.commons.jexl3.JexlBuilder;
import org.apache.commons.jexl3.JexlContext;
import org.apache.commons.jexl3.JexlEngine;
import org.apache.commons.jexl3.JexlExpression;
import org.apache.commons.jexl3.MapContext;
import org.apache.commons.jexl3.introspection.JexlPermissions;

import sx.microservices.dsl.conditions.semantic.LemmaAggregate;
import sx.microservices.dsl.conditions.syntax.converter.Converter;

public class JuelConverter implements Converter {

    private static final String OPEN_TOKEN = "${";
    private static final String CLOSE_TOKEN = "}";

    /**
     * Static, so one engine is shared by all instances. RESTRICTED permissions limit which Java
     * classes and methods an expression may reach.
     */
    private static final JexlEngine jexl = new JexlBuilder()
            .permissions(JexlPermissions.RESTRICTED)
            .create();

    private final Map<String, Object> globalContext;

    public JuelConverter(Map<String, Object> globalContext) {
        this.globalContext = globalContext;
    }

    @Override
    public boolean isApplicable(@NonNull final Object value) {
        if (!(value instanceof String))
            return false;

        if (StringUtils.isEmpty((String) value))
            return false;

        return ((String) value).trim().startsWith(OPEN_TOKEN) && ((String) value).trim().endsWith(CLOSE_TOKEN);
    }

    @Override
    public Object convert(@NonNull final Object value, @Nullable final Map<String, Object> localContext, @Nullable final Map<String, LemmaAggregate> filters) {

        // This is the same merge as in FeelConverter. With a local map, names from a global map
        // that lacks a 'context' key are reached as context.name; without one, the global map is
        // used as it is.
        Map<String, Object> combinedContext = Optional.ofNullable(localContext)
                .map(lc -> mergeContext(globalContext, lc))
                .orElse(globalContext);

        String expression = substringBetween((String) value, OPEN_TOKEN, CLOSE_TOKEN);

        return executeExpression(expression, combinedContext);
    }

    private Object executeExpression(@NonNull final String expression, @Nullable final Map<String, Object> context) {
        // Parse errors surface as JEXL exceptions, and nothing here wraps them.
        JexlExpression jexlExpression = jexl.createExpression(expression);

        JexlContext jc = getJexlContext(context);

        return jexlExpression.evaluate(jc);
    }

    @NonNull
    private JexlContext getJexlContext(@Nullable final Map<String, Object> context) {
        JexlContext jc = new MapContext();
        // A null context, reached when both the global and local maps are absent, gives an empty
        // context instead of a NullPointerException from forEach.
        if (isNull(context))
            return jc;

        context.forEach(jc::set);

        return jc;
    }

    @Override
    public Object convert(@NonNull Object value, @NonNull Map<String, Object> context) {
        return convert(value, context, null);
    }

    @Override
    public Object convert(@NonNull Object value) {
        return convert(value, null, null);
    }
}
