/*
 * Checks how ConditionParser splits an expression into a LemmaAggregate. The first lemma becomes
 * the root condition, and each later lemma goes into the and, or or xor list named by the link
 * before it. The tests also cover multi-word operators, rejection of incomplete or unknown
 * operators, and filters given as raw strings or maps.
 */
package sx.microservices.dsl.conditions;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static sx.microservices.dsl.conditions.semantic.EqualityOperator.EQUAL;
import static sx.microservices.dsl.conditions.semantic.EqualityOperator.GREATER_THAN;
import static sx.microservices.dsl.conditions.semantic.EqualityOperator.IS_LIST;
import static sx.microservices.dsl.conditions.semantic.EqualityOperator.IS_NULL;
import static sx.microservices.dsl.conditions.semantic.EqualityOperator.NOT_IN;
import static sx.microservices.dsl.conditions.semantic.EqualityOperator.NOT_LIKE;
import static sx.microservices.dsl.conditions.semantic.EqualityOperator.NOT_LIST;
import static sx.microservices.dsl.conditions.semantic.EqualityOperator.NOT_NULL;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import sx.microservices.dsl.TestData;
import sx.microservices.dsl.conditions.semantic.Lemma;
import sx.microservices.dsl.conditions.semantic.LemmaAggregate;
import sx.microservices.dsl.conditions.syntax.converter.ValueConverter;
import sx.microservices.dsl.exception.SyntaxAnalyzeException;

class ConditionParserTest {

    private final ConditionParser parser = new ConditionParser();

    @Test
    void parsesExpressionIntoRootAndAndLemmas() {
        // Operands stay as raw text, so the quotes around 'Ann' and the @{...} wrapper survive
        // parsing; turning them into values is left to the checker.
        LemmaAggregate aggregate = parser.parse("@{context.age} > 40 AND @{context.name} == 'Ann'", null);

        assertEquals(new Lemma("@{context.age}", "40", GREATER_THAN), aggregate.getCondition());
        assertEquals(1, aggregate.getAnd().size());
        assertEquals(new Lemma("@{context.name}", "'Ann'", EQUAL), aggregate.getAnd().get(0).getCondition());
        assertTrue(aggregate.getOr().isEmpty() && aggregate.getXor().isEmpty());
        assertFalse(aggregate.isEmpty());
        // An aggregate with nothing set reports that it is empty.
        assertTrue(new LemmaAggregate().isEmpty());
    }

    @Test
    void readsMultiWordOperatorsAndLogicLinks() {
        // Links after the root are grouped by kind rather than kept in one sequence. The four OR
        // lemmas land in getOr in written order, and the single XOR lemma lands in getXor.
        LemmaAggregate aggregate = parser.parse("@{a} IS NULL OR @{b} NOT NULL XOR @{c} NOT IN [1, 2]"
                + " OR @{d} NOT LIKE 'x y' OR @{e} IS LIST OR @{f} NOT LIST", null);

        // Unary operators such as IS NULL leave operandB null.
        assertEquals(new Lemma("@{a}", null, IS_NULL), aggregate.getCondition());
        assertEquals(List.of(NOT_NULL, NOT_LIKE, IS_LIST, NOT_LIST), aggregate.getOr().stream()
                .map(or -> or.getCondition().getEquality()).collect(Collectors.toList()));
        // The quoted 'x y' is kept whole, quotes included, despite its space.
        assertEquals("'x y'", aggregate.getOr().get(1).getCondition().getOperandB());
        assertEquals(new Lemma("@{c}", "[1, 2]", NOT_IN), aggregate.getXor().get(0).getCondition());
    }

    @Test
    void rejectsMalformedExpressions() {
        // Each of these fails with SyntaxAnalyzeException: a binary operator with no right
        // operand, IS with nothing after it, an unknown symbol, and the unknown pair IS EMPTY.
        assertThrows(SyntaxAnalyzeException.class, () -> parser.parse("@{context.age} >", null));
        assertThrows(SyntaxAnalyzeException.class, () -> parser.parse("@{context.age} IS", null));
        assertThrows(SyntaxAnalyzeException.class, () -> parser.parse("@{context.age} ~ 1", null));
        assertThrows(SyntaxAnalyzeException.class, () -> parser.parse("@{context.age} IS EMPTY", null));
    }

    @Test
    void parsesWithRawFiltersGivenAsStringOrMap() {
        // The map form uses the condition/operandA/operandB/equality shape and must parse to the
        // same lemma as the string form.
        Map<String, Object> asMap = Map.of("condition", Map.of("operandA", "@{filter.type}", "operandB", "'A'", "equality", "=="));
        for (Object filter : List.of("@{filter.type} == 'A'", asMap)) {
            LemmaAggregate aggregate = parser.parseWithRawFilters("@{context.items[*onlyA].v} == [1, 3]", Map.of("onlyA", filter));

            // Raw filters end up parsed into aggregates on the root condition's lemma, not on the
            // aggregate itself.
            assertEquals(new Lemma("@{filter.type}", "'A'", EQUAL), aggregate.getCondition().getFilters().get("onlyA").getCondition());
            ConditionChecker checker = new ConditionChecker(new ValueConverter(Map.of("context", TestData.context()), false));
            assertTrue(checker.assertLemmaAggregate(aggregate, null));
        }
        // With no raw filters, the root lemma's filters stay null rather than becoming an empty
        // map.
        assertNull(parser.parseWithRawFilters("@{a} IS NULL", null).getCondition().getFilters());
    }
}
