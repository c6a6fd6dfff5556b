/*
 * Checks that Generator turns JSON prototypes into objects against the TestData context. The cases
 * cover plain values, nested expressions, iterators over lists and maps, conditions, transformers,
 * hit policies, ids and named templates. Prototypes are parsed with the project's object mapper
 * and then run together through batch, which orders results by each prototype's order field, or
 * one at a time through generate. The failOnErrorMapping flag decides whether a broken mapping
 * throws or yields nothing.
 */
package sx.microservices.dsl.generator;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.jupiter.api.Test;

import sx.microservices.dsl.TestData;
import sx.microservices.dsl.exception.ConditionException;
import sx.microservices.dsl.exception.ConverterException;
import sx.microservices.dsl.exception.GeneratorException;
import sx.microservices.dsl.generator.semantic.Prototype;
import sx.microservices.dsl.generator.tempate.FileTemplateProvider;
import sx.microservices.dsl.generator.tempate.FileUtils;

class GeneratorTest {

    private final Generator generator = generator(false);

    /**
     * Each call builds a new FileTemplateProvider and context map, so the two flag settings share
     * no state.
     */
    private static Generator generator(boolean failOnErrorMapping) {
        return new Generator(FileUtils.OBJECT_MAPPER, new FileTemplateProvider(), TestData.context(), failOnErrorMapping);
    }

    private static List<Prototype> prototypes(String json) throws Exception {
        return List.of(FileUtils.OBJECT_MAPPER.readValue(json, Prototype[].class));
    }

    @Test
    void generatesObjectsFromPrototypes() throws Exception {
        List<Object> generated = generator.batch(prototypes("""
                [{"order": 3, "value": 5},
                 {"order": 1, "expression": "@{context.name}"},
                 {"order": 2, "expression": {"name": "@{context.name}", "next": {"expression": "${context.age + 1}"}}},
                 {"order": 4, "iterator": "@{context.items}", "conditions": "@{item.type} == 'A'",
                  "expression": {"v": "@{item.v}"}, "identifiable": true},
                 {"order": 5, "iterator": {"expression": "@{context.tags}", "key-alias": "k", "value-alias": "n"},
                  "expression": {"k": "@{k}", "n": "@{n}"}},
                 {"order": 6, "iterator": "@{context.items}", "expression": "@{item.sub}", "transformers": ["flatMap"]}]
                """));

        // Results follow order 1 to 6, not the written order. A nested map is generated key by
        // key, and iterator results are spread into the flat list. Ids "1" and "2" count only the
        // items the condition keeps, and flatMap merges the sub lists [1, 2], [3] and [] into 1,
        // 2, 3.
        assertEquals(List.of("Ann", Map.of("name", "Ann", "next", 43), 5,
                Map.of("v", 1, "id", "1"), Map.of("v", 3, "id", "2"),
                Map.of("k", "x", "n", 1), Map.of("k", "y", "n", 2), 1, 2, 3), generated);
    }

    @Test
    void appliesHitPoliciesAndFallsBackToValue() throws Exception {
        String list = "[\"@{context.nick}\", \"@{context.name}\", \"@{context.age}\"]";
        String violation = "[{\"expression\": [\"@{context.name}\", \"@{context.age}\"], \"policy\": \"Unique\"}]";

        // First takes the first non-null result and skips the missing nick. Collect gathers the
        // non-null results into one list, giving [Ann, 42].
        assertEquals(List.of("Ann"), generator.batch(prototypes("[{\"expression\": " + list + ", \"policy\": \"First\"}]")));
        assertEquals(List.of(List.of("Ann", 42)), generator.batch(prototypes("[{\"expression\": " + list + ", \"policy\": \"Collect\"}]")));
        assertEquals(List.of("Ann"), generator.batch(prototypes("[{\"expression\": [\"@{context.nick}\", \"@{context.name}\"], \"policy\": \"Unique\"}]")));
        // Unique passes with one non-null result but fails with two. Without failOnErrorMapping
        // that prototype yields nothing; with it, GeneratorException is thrown.
        assertEquals(List.of(), generator.batch(prototypes(violation)));
        assertThrows(GeneratorException.class, () -> generator(true).batch(prototypes(violation)));
        // When the expression resolves to null, the prototype's value is used instead.
        assertEquals(List.of("none"), generator.batch(prototypes("[{\"expression\": \"@{context.nick}\", \"value\": \"none\"}]")));
    }

    @Test
    void checksConditionsGivenAsStringExpressionOrMap() {
        assertTrue(generator.checkConditions("@{context.age} > 40", null));
        // A ${...} expression evaluates to a boolean condition. A map condition reads its operands
        // from the variables in the second argument, and an integer raises ConditionException.
        assertFalse(generator.checkConditions("${context.age < 40}", null));
        assertTrue(generator.checkConditions(Map.of("condition", Map.of("operandA", "@{item}", "operandB", 2, "equality", "==")), Map.of("item", 2)));
        assertThrows(ConditionException.class, () -> generator.checkConditions(1, null));
    }

    @Test
    void generatesIteratorsThroughGenerate() throws Exception {
        Prototype nested = FileUtils.OBJECT_MAPPER.convertValue(TestData.json("""
                {"expression": {"keys": {"iterator": {"expression": "@{context.tags}", "key-alias": "k"}, "expression": "@{k}"},
                                "subs": {"iterator": "@{context.items}", "conditions": "@{item.type} == 'A'",
                                         "expression": "@{item.sub}", "transformers": ["flatMap"]}}}
                """), Prototype.class);
        Prototype identified = FileUtils.OBJECT_MAPPER.convertValue(TestData.json("""
                {"iterator": "@{context.items}", "expression": {"t": "@{item.type}"}, "identifiable": true}
                """), Prototype.class);

        // Iterators inside an expression map become lists under their keys: tag keys x and y, and
        // the subs of the type A items flattened to 1, 2.
        assertEquals(Map.of("keys", List.of("x", "y"), "subs", List.of(1, 2)), generator.generate(nested, null, null));
        // The AtomicInteger seeds the id counter, so ids start at 7 and rise by one per item, as
        // strings.
        assertEquals(List.of(Map.of("t", "A", "id", "7"), Map.of("t", "B", "id", "8"), Map.of("t", "A", "id", "9")),
                generator.generate(identified, null, new AtomicInteger(7)));
        Prototype byValue = FileUtils.OBJECT_MAPPER.convertValue(TestData.json("""
                {"iterator": "@{context.items}", "value": {"k": 1}, "identifiable": true}
                """), Prototype.class);
        // Without an expression, the value is produced once per item, and each result gets its own
        // id.
        assertEquals(List.of(Map.of("k", 1, "id", "1"), Map.of("k", 1, "id", "2"), Map.of("k", 1, "id", "3")),
                generator.generate(byValue, null, new AtomicInteger(1)));
        // With failOnErrorMapping, an iterator path that resolves to nothing raises
        // ConverterException.
        assertThrows(ConverterException.class, () -> generator(true).batch(prototypes("[{\"iterator\": \"@{context.nick}\", \"value\": 1}]")));
    }

    @Test
    void loadsTemplatesFromTheClasspath() throws Exception {
        // The provider returns the prototype named greet, and an unknown name raises
        // IllegalArgumentException.
        assertEquals(Map.of("greeting", "@{context.name}"), new FileTemplateProvider().getPrototype("greet").getExpression());
        assertEquals(List.of(Map.of("greeting", "Ann")), generator.batch(prototypes("[{\"template\": \"greet\"}]")));
        assertThrows(IllegalArgumentException.class, () -> new FileTemplateProvider().getPrototype("missing"));
    }
}
