/*
 * Evaluates a parsed condition tree to a boolean. assertLemmaAggregate first tests the aggregate's
 * own lemma. It then folds in its AND, OR and XOR children, each evaluated by a recursive call.
 * Children without filters take the parent's filters before they run. A single lemma is tested by
 * converting its operands through the injected ValueConverter against the local context and
 * filters, then calling the lemma's own test.
 */
package sx.microservices.dsl.conditions;

import io.micronaut.core.annotation.NonNull;
import io.micronaut.core.annotation.Nullable;

import java.util.Map;
import java.util.Objects;
import java.util.Optional;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import sx.microservices.dsl.conditions.semantic.Lemma;
import sx.microservices.dsl.conditions.semantic.LemmaAggregate;
import sx.microservices.dsl.conditions.syntax.converter.ValueConverter;

public class ConditionChecker {

    private static final Logger log = LoggerFactory.getLogger(ConditionChecker.class);

    /**
     * Turns lemma operands into values from the local context and the filter map; both lemma
     * checks below rely on it.
     */
    private final ValueConverter valueConverter;

    public ConditionChecker(@NonNull final ValueConverter valueConverter) {
        this.valueConverter = valueConverter;
    }

    /**
     * Children are folded onto the running result in the order AND, OR, XOR. Example: condition
     * true, AND children true and false give false; an OR child true then gives true; XOR children
     * true and true reduce to false, so the result stays true. An empty child list leaves the
     * result unchanged.
     */
    @SuppressWarnings("ConstantConditions")
    public boolean assertLemmaAggregate(@NonNull final LemmaAggregate aggregate, @Nullable final Map<String, Object> localContext) {
        if (log.isDebugEnabled())
            log.debug("assertLemmaAggregate() >> aggregate: {}"
                            + ", with OR: {}"
                            + ", with AND: {}"
                            + ", with XOR: {}",
                    aggregate.getCondition(),
                    !aggregate.getOr().isEmpty(),
                    !aggregate.getAnd().isEmpty(),
                    !aggregate.getXor().isEmpty());

        // One-element array so the stream lambdas below can assign the running result.
        final boolean[] result = {false};

        if (Objects.nonNull(aggregate.getCondition())) {
            // A non-null filter map on the aggregate sends the lemma through the filter-merging
            // check instead of the plain one.
            result[0] = Objects.isNull(aggregate.getFilters()) ?
                    this.assertLemma(aggregate.getCondition(), localContext) :
                    this.assertLemmaWithFilters(aggregate.getCondition(), localContext, aggregate.getFilters());

            log.trace("assertLemmaAggregate() >> after condition result is: {}", result[0]);

            // A false lemma can only be turned true by an OR or XOR child, so without either the
            // AND children are not evaluated.
            if (!result[0] && aggregate.getOr().isEmpty() && aggregate.getXor().isEmpty()) {
                log.debug("assertLemmaAggregate() >> First lemma is False, further assertions does not make sense, return False result");
                return false;
            }
        }

        if (Objects.nonNull(aggregate.getAnd())) {
            // peek writes the parent's filters into each child that has none, before that child is
            // evaluated, so the child object keeps them afterwards. Without an own condition, the
            // AND reduction alone becomes the result.
            aggregate.getAnd().parallelStream()
                    .peek(la -> la.setFilters(Optional.ofNullable(la.getFilters()).orElse(aggregate.getFilters())))
                    .map(lc -> assertLemmaAggregate(lc, localContext))
                    .reduce((a, b) -> a && b)
                    .ifPresent(r -> result[0] = (Objects.isNull(aggregate.getCondition()) || result[0]) && r);
            log.trace("assertLemmaAggregate() >> after AND result is: {}", result[0]);
        }

        if (Objects.nonNull(aggregate.getOr())) {
            // OR can only raise the result: a true child makes it true, and all-false children
            // leave it as it was.
            aggregate.getOr().parallelStream()
                    .peek(la -> la.setFilters(Optional.ofNullable(la.getFilters()).orElse(aggregate.getFilters())))
                    .map(lc -> assertLemmaAggregate(lc, localContext))
                    .reduce((a, b) -> a || b)
                    .ifPresent(r -> result[0] = result[0] || r);
            log.trace("assertLemmaAggregate() >> after OR result is: {}", result[0]);
        }

        if (Objects.nonNull(aggregate.getXor())) {
            // The XOR reduction is true when an odd number of children are true, and that value
            // then toggles the current result.
            aggregate.getXor().parallelStream()
                    .peek(la -> la.setFilters(Optional.ofNullable(la.getFilters()).orElse(aggregate.getFilters())))
                    .map(lc -> assertLemmaAggregate(lc, localContext))
                    .reduce((a, b) -> a ^ b)
                    .ifPresent(r -> result[0] ^= r);

        }

        if (log.isDebugEnabled())
            log.debug("assertLemmaAggregate() >> aggregate: {}"
                            + ", with OR: {}"
                            + ", with AND: {}"
                            + ", with XOR: {}"
                            + "  Result: {}",
                    aggregate.getCondition(),
                    !aggregate.getOr().isEmpty(),
                    !aggregate.getAnd().isEmpty(),
                    !aggregate.getXor().isEmpty(),
                    result[0]);

        return result[0];
    }

    /**
     * Null operands reach the test as null without conversion; both operands are converted with
     * the lemma's own filters.
     */
    @SuppressWarnings("rawtypes")
    public boolean assertLemma(@NonNull final Lemma lemma, @Nullable final Map<String, Object> localContext) {
        return lemma.test(lemma.getOperandA() != null ? valueConverter.convert(lemma.getOperandA(), localContext, lemma.getFilters()) : null
                , lemma.getOperandB() != null ? valueConverter.convert(lemma.getOperandB(), localContext, lemma.getFilters()) : null);
    }

    /**
     * Merges the given filters into the lemma's own map with putAll, so given entries replace
     * same-named ones and stay in that map afterwards. A lemma without filters uses the given map
     * directly. Operand A is always converted, operand B only when present.
     */
    public boolean assertLemmaWithFilters(@NonNull final Lemma lemma, @Nullable final Map<String, Object> localContext, @NonNull final Map<String, LemmaAggregate> filters) {
        log.debug("assertLemmaWithFilters() >> assert lemma with filters: {}", lemma);

        Map<String, LemmaAggregate> combinedFilters = Optional.ofNullable(lemma.getFilters())
                .map(f -> {
                    // We need to store origin filter that are passed to some lemma.
                    // To handle them inside this lemma. otherwise filters will be missed
                    f.putAll(filters);

                    return f;
                })
                .orElse(filters);

        return lemma.test(
                valueConverter.convert(lemma.getOperandA(), localContext, combinedFilters)
                , Optional.ofNullable(lemma.getOperandB())
                        .map(b -> valueConverter.convert(b, localContext, combinedFilters))
                        .orElse(null));
    }
}
