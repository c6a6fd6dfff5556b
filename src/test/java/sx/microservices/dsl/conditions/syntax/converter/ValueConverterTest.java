/*
 * Checks how ValueConverter reads operand text: literals, lists, ${...} and #{...} expressions,
 * and @{...} paths with indexes, ranges, named filters and inline filters. convert takes the text,
 * a map of extra root variables and the named filters. The fail flag decides whether a missing
 * path gives null or throws ConverterException.
 */
package sx.microservices.dsl.conditions.syntax.converter;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import sx.microservices.dsl.TestData;
import sx.microservices.dsl.conditions.ConditionParser;
import sx.microservices.dsl.conditions.semantic.LemmaAggregate;
import sx.microservices.dsl.exception.ConverterException;

class ValueConverterTest {

    private final Map<String, Object> context = TestData.context();
    private final ValueConverter converter = new ValueConverter(Map.of("context", context), false);
    private final Map<String, LemmaAggregate> onlyA = Map.of("onlyA", new ConditionParser().parse("@{filter.type} == 'A'", null));

    private Object convert(String value) {
        return converter.convert(value, null, onlyA);
    }

    @Test
    void convertsValues() {
        assertEquals(7, convert("7"));
        assertEquals("a b", convert("'a b'"));
        assertEquals(true, convert("true"));
        assertEquals(List.of(1, "a", "Ann"), convert("[1, 'a', @{context.name}]"));
        assertEquals(List.of(), convert("[]"));
        // ${...} gives an Integer 43, but #{...} gives some Number, so only its int value is
        // compared; a malformed #{...} raises ConverterException.
        assertEquals(43, convert("${context.age + 1}"));
        assertEquals(43, ((Number) convert("#{context.age + 1}")).intValue());
        assertThrows(ConverterException.class, () -> convert("#{context.age +}"));
        assertEquals("A", convert("@{context.items[0].type}"));
        // 1-2 is an inclusive range over items 1 and 2, the same as subList(1, 3).
        assertEquals(((List<?>) context.get("items")).subList(1, 3), convert("@{context.items[1-2]}"));
        assertEquals(List.of(1, 3), convert("@{context.items[*onlyA].v}"));
        // An inline ? filter works like a named one. A trailing -> keeps only the first match, so
        // the single B item gives 2 rather than [2].
        assertEquals(List.of(1, 3), convert("@{context.items[?@{filter.type} == 'A'].v}"));
        assertEquals(2, convert("@{context.items[?@{filter.type} == 'B' ->].v}"));
        assertNull(convert("@{context.nick}"));
        assertThrows(ConverterException.class, () -> new ValueConverter(Map.of("context", context), true).convert("@{context.nick}", null, null));
    }

    @Test
    void readsEachPathElementKind() {
        assertEquals(1, convert("@{context.items[0].v}"));
        assertEquals(2, convert("@{context.items[0].sub[1]}"));
        // Empty brackets pick the first element.
        assertEquals("A", convert("@{context.items[].type}"));
        assertEquals(List.of(2, 3), convert("@{context.items[1-2].v}"));
        // -2 takes the first two elements, as their v values 1 and 2 show.
        assertEquals(List.of(1, 2), convert("@{context.items[-2].v}"));
        assertEquals(1, convert("@{context.items[*onlyA->].v}"));
        assertEquals("B", convert("@{context.items[?@{filter.v} == 2 ->].type}"));
        // The second argument adds root names beside context, so @{item.v} reads 5 from it.
        assertEquals(5, converter.convert("@{item.v}", Map.of("item", Map.of("v", 5)), null));
        assertEquals(6, converter.convert("${item.v + 1}", Map.of("item", Map.of("v", 5)), null));

        // Named filters are read from the map at each call, so replacing onlyA changes the next
        // result from [1, 3] to [2].
        Map<String, LemmaAggregate> changing = new HashMap<>(onlyA);
        assertEquals(List.of(1, 3), converter.convert("@{context.items[*onlyA].v}", null, changing));
        changing.put("onlyA", new ConditionParser().parse("@{filter.type} == 'B'", null));
        assertEquals(List.of(2), converter.convert("@{context.items[*onlyA].v}", null, changing));
    }

    @Test
    void missingPathsFailOnlyWhenAsked() {
        ValueConverter failing = new ValueConverter(Map.of("context", context), true);
        // An out-of-range index, indexing a string, an unknown filter name and a field on a number
        // each give null by default and ConverterException when the flag is true.
        for (String path : List.of("@{context.items[5].v}", "@{context.name[0]}", "@{context.items[*none].v}", "@{context.age.v}")) {
            assertNull(converter.convert(path, null, onlyA));
            assertThrows(ConverterException.class, () -> failing.convert(path, null, onlyA));
        }
    }
}
