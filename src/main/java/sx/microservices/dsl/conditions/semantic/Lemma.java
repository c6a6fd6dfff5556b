/*
 * Holds two operands and an EqualityOperator and applies that operator either to its own stored
 * operands, through result(), or to values the caller passes in, through test(), which logs the
 * stored operands next to the tested values. Both paths dereference equality, so it must be set,
 * through a constructor or the chained setter, before either is called.
 */
package sx.microservices.dsl.conditions.semantic;

import io.micronaut.core.annotation.Nullable;

import java.util.Map;
import java.util.function.BiPredicate;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;
import lombok.ToString;
import lombok.experimental.Accessors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Data
@NoArgsConstructor
@AllArgsConstructor
@Accessors(chain = true)
public class Lemma implements BiPredicate<Object, Object> {

    private static final Logger log = LoggerFactory.getLogger(Lemma.class);

    private Object operandA;

    private Object operandB;

    private EqualityOperator equality;

    /**
     * Leaves filters null; the Lombok all-args constructor is the one that also takes filters.
     */
    public Lemma(Object operandA, Object operandB, EqualityOperator equality) {
        this.operandA = operandA;
        this.operandB = operandB;
        this.equality = equality;
    }

    public void setOperands(Object operandA, Object operandB) {
        this.operandA = operandA;
        this.operandB = operandB;
    }

    /**
     * Kept out of equals, hashCode and toString, so two lemmas with the same operands and operator
     * compare equal whatever filters they carry.
     */
    @EqualsAndHashCode.Exclude
    @ToString.Exclude
    private Map<String, LemmaAggregate> filters;

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean test(@Nullable final Object valueA, @Nullable final Object valueB) {
        // Only the passed values are evaluated; the stored operands are just logged, so with
        // EQUAL, test(5, 5) is true even if operandA is 3.
        final boolean result = equality.test(valueA, valueB);
        log.debug("test() >> Operand A: {}, Equality: {}, Operand B: {} \n Test value A: {}, value B: {}, result: {}",
            operandA, equality, operandB, valueA, valueB, result);
        return result;
    }

    /**
     * <p>
     * {@link Lemma} result
     * </p>
     *
     * @return boolean result
     */
    public boolean result() {
        return equality.test(operandA, operandB);
    }

    public static class Operand {
        private Object value;
        private String expression;
    }
}
