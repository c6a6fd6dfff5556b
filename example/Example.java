/*
 * Loads three JSON files named by the command-line arguments with the context's ObjectMapper,
 * passes them to the GeneratorService and ConditionService beans, and prints both results on
 * standard output.
 */
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;

import io.micronaut.context.ApplicationContext;

import java.io.File;
import java.util.List;
import java.util.Map;

import sx.microservices.dsl.integration.micronaut.ConditionService;
import sx.microservices.dsl.integration.micronaut.GeneratorService;

/**
 * Runs the library's Micronaut beans on JSON files:
 * Example CONTEXT.json PROTOTYPES.json CONDITION.json
 * prints the objects generated from the prototypes and the condition's result.
 */
public class Example {

    public static void main(String[] args) throws Exception {
        // The try-with-resources closes the application context and its beans when main returns or
        // throws.
        try (ApplicationContext context = ApplicationContext.run()) {
            ObjectMapper mapper = context.getBean(ObjectMapper.class);
            Map<String, Object> data = mapper.readValue(new File(args[0]), new TypeReference<>() {
            });
            List<Map<String, Object>> prototypes = mapper.readValue(new File(args[1]), new TypeReference<>() {
            });
            Map<String, Object> condition = mapper.readValue(new File(args[2]), new TypeReference<>() {
            });

            // get() blocks until the generator's result is ready; the same data map is passed to
            // both the generator and the condition.
            List<Object> generated = context.getBean(GeneratorService.class).generate(prototypes, data, true).get();
            System.out.println("generated: " + mapper.writeValueAsString(generated));
            System.out.println("condition: " + context.getBean(ConditionService.class).assertDtoCondition(condition, data));
        }
    }
}
