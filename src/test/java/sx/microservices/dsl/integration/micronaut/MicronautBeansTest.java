/*
 * Starts one Micronaut ApplicationContext for the whole class and checks that the
 * ConditionService, GeneratorService and ConverterService beans resolve and behave. The context is
 * a static field because JUnit's @BeforeAll and @AfterAll run as static methods by default.
 * Closing it in stop releases the beans after the last test.
 */
package sx.microservices.dsl.integration.micronaut;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import io.micronaut.context.ApplicationContext;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import sx.microservices.dsl.TestData;
import sx.microservices.dsl.conditions.ConditionParser;

class MicronautBeansTest {

    private static ApplicationContext context;

    @BeforeAll
    static void start() {
        context = ApplicationContext.run();
    }

    @AfterAll
    static void stop() {
        context.close();
    }

    @Test
    void checksConditionsThroughTheBean() {
        ConditionService service = context.getBean(ConditionService.class);
        Map<String, Object> dto = TestData.json("{\"condition\": {\"attribute\": \"age\", \"value\": 30, \"equality\": \">=\"}}");

        // The second argument holds the values the DTO attribute is read from, so age 42 passes >=
        // 30 and 20 fails.
        assertTrue(service.assertDtoCondition(dto, Map.of("age", 42)));
        assertFalse(service.assertDtoCondition(dto, Map.of("age", 20)));
        // A null DTO gives false rather than an error.
        assertFalse(service.assertDtoCondition(null, Map.of("age", 42)));
        // A container with only an and list and no root condition is still evaluated from that
        // list.
        Map<String, Object> onlyAnd = TestData.json("{\"and\": [{\"condition\": {\"attribute\": \"age\", \"value\": 30, \"equality\": \">=\"}}]}");
        assertTrue(service.assertDtoCondition(onlyAnd, Map.of("age", 42)));
        assertFalse(service.assertDtoCondition(onlyAnd, Map.of("age", 20)));
        assertTrue(service.assertCondition(new ConditionParser().parse("@{context.age} > 40", null), Map.of("age", 42)));
    }

    @Test
    void generatesThroughTheBean() throws Exception {
        GeneratorService service = context.getBean(GeneratorService.class);

        // The future completes with one result per prototype map, in order, and the greet template
        // reads name from the supplied context map.
        assertEquals(List.of(Map.of("greeting", "Ann"), 42), service.generate(
                List.of(Map.of("template", "greet"), Map.of("expression", "@{context.age}")), Map.of("name", "Ann", "age", 42), true).get());
        // An empty prototype list with true completes the future exceptionally with
        // IllegalArgumentException as the cause. The next call, with false and a prototype that
        // has only a description, completes with an empty list.
        ExecutionException failure = assertThrows(ExecutionException.class, () -> service.generate(List.of(), Map.of(), true).get());
        assertInstanceOf(IllegalArgumentException.class, failure.getCause());
        assertEquals(List.of(), service.generate(List.of(Map.of("description", "empty")), Map.of(), false).get());
    }

    @Test
    void createsTheConverterBean() {
        assertNotNull(context.getBean(ConverterService.class));
    }
}
