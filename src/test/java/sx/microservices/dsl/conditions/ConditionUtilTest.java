/*
 * Checks that ConditionUtil maps Jackson-bound DTOs onto lemmas. A bare attribute gains the
 * context prefix and is wrapped as @{...}, and null or incomplete DTOs convert to null.
 */
package sx.microservices.dsl.conditions;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static sx.microservices.dsl.conditions.semantic.EqualityOperator.EQUAL;
import static sx.microservices.dsl.conditions.semantic.EqualityOperator.GREATER_THAN_OR_EQUAL;

import org.junit.jupiter.api.Test;

import sx.microservices.dsl.TestData;
import sx.microservices.dsl.conditions.dto.LemmaContainerDto;
import sx.microservices.dsl.conditions.dto.LemmaDto;
import sx.microservices.dsl.conditions.semantic.Lemma;
import sx.microservices.dsl.conditions.semantic.LemmaAggregate;
import sx.microservices.dsl.generator.tempate.FileUtils;

class ConditionUtilTest {

    @Test
    void convertsDtosIntoLemmas() {
        LemmaContainerDto dto = FileUtils.OBJECT_MAPPER.convertValue(TestData.json("""
                {"condition": {"attribute": "age", "value": 30, "equality": ">="},
                 "or": [{"condition": {"attribute": "context.name", "value": "Ann", "equality": "=="}}]}
                """), LemmaContainerDto.class);

        LemmaAggregate aggregate = ConditionUtil.convertContainerDto(dto);

        // "age" becomes @{context.age}, while "context.name" becomes @{context.name} with no
        // second prefix; the value stays the number 30, not text.
        assertEquals(new Lemma("@{context.age}", 30, GREATER_THAN_OR_EQUAL), aggregate.getCondition());
        assertEquals(new Lemma("@{context.name}", "Ann", EQUAL), aggregate.getOr().get(0).getCondition());
        // isApplicableFor tests a given value against the DTO's value with its operator, so 42 >=
        // 30 holds and 20 >= 30 does not.
        assertTrue(dto.getCondition().isApplicableFor(42));
        assertFalse(dto.getCondition().isApplicableFor(20));
        assertNull(ConditionUtil.convertContainerDto(null));
        // A DTO without an attribute, whether empty or holding only a value and an operator,
        // converts to null.
        assertNull(ConditionUtil.convertLemmaDto(new LemmaDto()));
        assertNull(ConditionUtil.convertLemmaDto(new LemmaDto(null, 30, GREATER_THAN_OR_EQUAL)));
        assertFalse(dto.isEmpty());
        assertTrue(new LemmaContainerDto().isEmpty());
    }
}
