package sx.microservices.dsl.conditions;

import io.micronaut.core.annotation.NonNull;
import io.micronaut.core.annotation.Nullable;

import java.util.Map;

import sx.microservices.dsl.conditions.semantic.Lemma;
import sx.microservices.dsl.conditions.semantic.LemmaAggregate;
import sx.microservices.dsl.conditions.syntax.SyntaxAnalyzer;

public class ConditionParser implements Parser {

    @Override
    public LemmaAggregate parse(@NonNull final String expression, @Nullable final Map<String, LemmaAggregate> filters) {
        LemmaAggregate conditions = new LemmaAggregate();

        SyntaxAnalyzer analyzer = new SyntaxAnalyzer();
        analyzer.analyze(expression)
                .forEach(lemma -> conditions.storeLemma(new Lemma(lemma.getA(), lemma.getB(), lemma.getOperator(), filters), lemma.getLogicLink()));

        return conditions;
    }

    @Override
    public LemmaAggregate parseWithRawFilters(@NonNull final String expression, @Nullable final Map<String, Object> filters) {
        throw new RuntimeException("Not implemented!");
    }
}
