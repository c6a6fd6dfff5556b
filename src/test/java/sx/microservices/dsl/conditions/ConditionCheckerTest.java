/*
 * Checks that parsed condition expressions evaluate correctly against the TestData context, and
 * that each EqualityOperator compares raw values as expected. ConditionParser turns an expression
 * string into a LemmaAggregate. A ConditionChecker then evaluates it through a ValueConverter that
 * holds the context under the "context" key. The false flag lets missing paths resolve to null
 * instead of throwing, as ValueConverterTest shows.
 */
package sx.microservices.dsl.conditions;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static sx.microservices.dsl.conditions.semantic.EqualityOperator.EQUAL;
import static sx.microservices.dsl.conditions.semantic.EqualityOperator.GREATER_THAN;
import static sx.microservices.dsl.conditions.semantic.EqualityOperator.GREATER_THAN_OR_EQUAL;
import static sx.microservices.dsl.conditions.semantic.EqualityOperator.IN;
import static sx.microservices.dsl.conditions.semantic.EqualityOperator.IS_LIST;
import static sx.microservices.dsl.conditions.semantic.EqualityOperator.LESS_THAN;
import static sx.microservices.dsl.conditions.semantic.EqualityOperator.LESS_THAN_OR_EQUAL;
import static sx.microservices.dsl.conditions.semantic.EqualityOperator.LIKE;
import static sx.microservices.dsl.conditions.semantic.EqualityOperator.NAO;
import static sx.microservices.dsl.conditions.semantic.EqualityOperator.NOT_EQUAL;
import static sx.microservices.dsl.conditions.semantic.EqualityOperator.NOT_IN;
import static sx.microservices.dsl.conditions.semantic.EqualityOperator.NOT_LIKE;
import static sx.microservices.dsl.conditions.semantic.EqualityOperator.NOT_LIST;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import sx.microservices.dsl.TestData;
import sx.microservices.dsl.conditions.semantic.EqualityOperator;
import sx.microservices.dsl.conditions.semantic.LemmaAggregate;
import sx.microservices.dsl.conditions.syntax.converter.ValueConverter;
import sx.microservices.dsl.exception.SyntaxAnalyzeException;

class ConditionCheckerTest {

    private final ConditionParser parser = new ConditionParser();
    /**
     * With the context under "context", a path like @{context.age} reads TestData and gives 42.
     */
    private final ConditionChecker checker = new ConditionChecker(new ValueConverter(Map.of("context", TestData.context()), false));

    /**
     * Null is passed as the second argument of both the parse call and the check call.
     */
    private boolean check(String expression) {
        return checker.assertLemmaAggregate(parser.parse(expression, null), null);
    }

    @Test
    void checksConditionsAgainstContext() {
        assertTrue(check("@{context.age} > 40 AND @{context.name} == 'Ann'"));
        assertTrue(check("@{context.name} IN ['Ann', 'Bob']"));
        // The context has no nick, so the path gives null instead of failing, because the
        // converter was built with false.
        assertTrue(check("@{context.nick} IS NULL"));
        // Both sides are false: 42 < 40 fails, and name is "Ann", not null.
        assertFalse(check("@{context.age} < 40 OR @{context.name} IS NULL"));
    }

    @Test
    void combinesLinksAndHandsFiltersDown() {
        assertFalse(check("@{context.age} > 50 AND @{context.name} == 'Ann'"));
        assertFalse(check("@{context.age} > 40 AND @{context.name} == 'Bob'"));
        assertTrue(check("@{context.age} < 40 OR @{context.name} == 'Ann'"));
        // Here both sides hold (42 > 40 and name is Ann) and XOR gives false; on the next line
        // only the left side holds and it gives true.
        assertFalse(check("@{context.age} > 40 XOR @{context.name} == 'Ann'"));
        assertTrue(check("@{context.age} > 40 XOR @{context.name} == 'Bob'"));

        // The named filter onlyA keeps items whose type is A, so items[*onlyA].v gives [1, 3].
        // Inside the filter, each element is read through the filter prefix.
        LemmaAggregate aggregate = parser.parse("@{context.age} > 40 AND @{context.items[*onlyA].v} == [1, 3]", null)
                .setFilters(Map.of("onlyA", parser.parse("@{filter.type} == 'A'", null)));
        assertTrue(checker.assertLemmaAggregate(aggregate, null));

        // A quoted operand that contains a space must stay one operand when the expression is
        // split.
        ConditionChecker spaced = new ConditionChecker(new ValueConverter(Map.of("context", Map.of("name", "Ann Lee")), false));
        assertTrue(spaced.assertLemmaAggregate(parser.parse("@{context.name} == 'Ann Lee'", null), null));
    }

    @Test
    void equalityOperatorsCompareValues() {
        assertTrue(EQUAL.test(1, 1));
        // EQUAL is expected to be false for two nulls, while NOT_EQUAL with a single null holds.
        assertFalse(EQUAL.test(null, null));
        assertTrue(NOT_EQUAL.test(null, 1));
        assertTrue(GREATER_THAN.test(2, 1.5));
        // A string left operand gives false against a number, while mixed numeric types such as 2
        // and 1.5 do compare.
        assertFalse(GREATER_THAN.test("2", 1));
        assertTrue(GREATER_THAN_OR_EQUAL.test(2, 2));
        assertTrue(LESS_THAN.test(1, 2));
        assertFalse(LESS_THAN.test(2, 2));
        assertFalse(LESS_THAN.test(null, 2));
        assertTrue(LESS_THAN_OR_EQUAL.test(2, 2));
        assertTrue(IN.test(1, List.of(1, 2)));
        // IN accepts the list on either side, and with two scalars it gives false.
        assertTrue(IN.test(List.of(1, 2), 2));
        assertFalse(IN.test(1, 1));
        assertTrue(NOT_IN.test(3, List.of(1, 2)));
        assertTrue(NOT_IN.test(null, List.of(1)));
        assertTrue(LIKE.test("nn", "Ann"));
        assertFalse(NOT_LIKE.test("nn", "Ann"));
        // NOT_LIKE with a null left operand is false, unlike NOT_IN, where null counts as not
        // contained.
        assertFalse(NOT_LIKE.test(null, "Ann"));
        assertTrue(IS_LIST.test(List.of(), null));
        assertTrue(NOT_LIST.test("a", null));
        assertFalse(NAO.test(1, 1));
        // as accepts the lowercase text of a multi-word operator, and an unknown symbol such as
        // "~" raises SyntaxAnalyzeException.
        assertEquals(NOT_IN, EqualityOperator.as("not in"));
        assertThrows(SyntaxAnalyzeException.class, () -> EqualityOperator.as("~"));
    }
}
