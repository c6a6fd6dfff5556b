/*
 * Builds LemmaAggregate trees from expression strings. The syntax analyzer splits an expression
 * into lemmas, and each is wrapped with the filter map and stored in the aggregate under its logic
 * link. Raw filters are turned into aggregates first, with string filters parsed as expressions.
 */
package sx.microservices.dsl.conditions;

import io.micronaut.core.annotation.NonNull;
import io.micronaut.core.annotation.Nullable;

import java.util.HashMap;
import java.util.Map;

import sx.microservices.dsl.conditions.semantic.Lemma;
import sx.microservices.dsl.conditions.semantic.LemmaAggregate;
import sx.microservices.dsl.conditions.syntax.SyntaxAnalyzer;
import sx.microservices.dsl.generator.tempate.FileUtils;

public class ConditionParser implements Parser {

    @Override
    public LemmaAggregate parse(@NonNull final String expression, @Nullable final Map<String, LemmaAggregate> filters) {
        LemmaAggregate conditions = new LemmaAggregate();

        SyntaxAnalyzer analyzer = new SyntaxAnalyzer();
        // Every lemma receives the same filter map instance, which may be null.
        analyzer.analyze(expression)
                .forEach(lemma -> conditions.storeLemma(new Lemma(lemma.getA(), lemma.getB(), lemma.getOperator(), filters), lemma.getLogicLink()));

        return conditions;
    }

    @Override
    public LemmaAggregate parseWithRawFilters(@NonNull final String expression, @Nullable final Map<String, Object> filters) {
        if (filters == null) {
            return parse(expression, null);
        }
        final Map<String, LemmaAggregate> parsedFilters = new HashMap<>();
        // Non-string filters are converted to a LemmaAggregate through the shared object mapper.
        // String filters are parsed with no filters of their own.
        filters.forEach((name, filter) -> parsedFilters.put(name, filter instanceof String
                ? parse((String) filter, null)
                : FileUtils.OBJECT_MAPPER.convertValue(filter, LemmaAggregate.class)));
        return parse(expression, parsedFilters);
    }
}
