/*
 * Supplies the shared JSON context that the tests read paths from, parsed by the project's object
 * mapper into a map.
 */
package sx.microservices.dsl;

import java.util.Map;

import sx.microservices.dsl.generator.tempate.FileUtils;

public final class TestData {

    private static final String CONTEXT = """
            {"name": "Ann", "age": 42, "tags": {"x": 1, "y": 2},
             "items": [{"type": "A", "v": 1, "sub": [1, 2]}, {"type": "B", "v": 2, "sub": [3]}, {"type": "A", "v": 3, "sub": []}]}
            """;

    public static Map<String, Object> context() {
        return json(CONTEXT);
    }

    public static Map<String, Object> json(String json) {
        try {
            return FileUtils.OBJECT_MAPPER.readValue(json, FileUtils.MAP_TYPE_REFERENCE);
        } catch (Exception e) {
            // Turns checked parse failures into an unchecked exception, so field initializers and
            // lambdas can call this without a throws clause.
            throw new IllegalArgumentException(e);
        }
    }

    private TestData() {
    }
}
