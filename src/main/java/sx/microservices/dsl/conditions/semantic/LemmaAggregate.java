/*
 * Builds a condition tree whose root Lemma sits in condition and whose further lemmas hang as
 * child aggregates in the and, or and xor lists. storeLemma fills the root first, then sorts each
 * later lemma into a list by its LogicOperand.
 */
package sx.microservices.dsl.conditions.semantic;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;
import lombok.ToString;
import lombok.experimental.Accessors;

import sx.microservices.dsl.conditions.syntax.LogicOperand;

@Data
@NoArgsConstructor
@AllArgsConstructor
@Accessors(chain  = true)
public class LemmaAggregate {

    private Lemma condition;

    private List<LemmaAggregate> and = new ArrayList<>();

    private List<LemmaAggregate> or = new ArrayList<>();

    private List<LemmaAggregate> xor = new ArrayList<>();

    @EqualsAndHashCode.Exclude
    @ToString.Exclude
    private Map<String, LemmaAggregate> filters;

    /**
     * Field initializers still run here, so the three lists start empty rather than null.
     */
    public LemmaAggregate(Lemma lemma) {
        this.condition = lemma;
    }

    public boolean isEmpty() {
        // Null lists count as empty, since the all-args constructor or setters can leave them
        // null.
        return this.condition == null && (this.and == null || this.and.isEmpty()) && (this.or == null || this.or.isEmpty())
                && (this.xor == null || this.xor.isEmpty());
    }

    /**
     * The first non-null lemma becomes the root whatever the operand; for example, storing x with
     * OR and then y with AND gives condition x and and = [aggregate(y)]. A null lemma is ignored.
     */
    public void storeLemma(Lemma lemma, LogicOperand operand) {
        if (lemma == null) return;
        if (condition == null) {
            this.condition = lemma;
            return;
        }

        // Once a root exists, any operand other than AND, OR or XOR throws.
        switch (operand) {
            case AND -> and.add(new LemmaAggregate(lemma));
            case OR -> or.add(new LemmaAggregate(lemma));
            case XOR -> xor.add(new LemmaAggregate(lemma));
            default -> throw new RuntimeException("Attempt to overwrite root condition");
        }

    }
}
