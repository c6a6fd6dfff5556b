/*
 * Reads classpath text resources for JSON templates: resourceLines loads a resource and splits it
 * into lines, resourceData joins those lines again, and getAsMap parses the result into a map.
 * Read failures are logged and become an empty list, so a missing path only surfaces as the
 * IllegalArgumentException in getAsMap.
 */
package sx.microservices.dsl.generator.tempate;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import lombok.extern.slf4j.Slf4j;

@Slf4j
public final class FileUtils {
    public static final ObjectMapper OBJECT_MAPPER = new ObjectMapper();
    /**
     * The anonymous subclass keeps the generic Map<String, Object> type available to Jackson at
     * runtime.
     */
    public static final TypeReference<Map<String, Object>> MAP_TYPE_REFERENCE = new TypeReference<>() {
    };

    public static Map<String, Object> getAsMap(String path) {
        // No lines give an empty Optional from reduce, which throws here.
        String json = resourceData(path).orElseThrow(() -> new IllegalArgumentException("Path Not Found"));
        try {
            return OBJECT_MAPPER.readValue(json, MAP_TYPE_REFERENCE);
        } catch (JsonProcessingException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static Optional<String> resourceData(String relativePath) {
        // Lines are joined with no separator, so the newlines removed by the split are lost; for
        // example "{\"a\":" and "1}" join to {"a":1}.
        return resourceLines(relativePath).stream().reduce((s1, s2) -> s1 + s2);
    }

    public static List<String> resourceLines(String relativePath) {
        // resources are resolved through the class loader of the logger implementation
        try (InputStream inputStream = log.getClass().getClassLoader().getResourceAsStream(relativePath)) {
            String result = toString(inputStream, StandardCharsets.UTF_8.name());
            // Splitting only on \n leaves any \r at the ends of lines, and trailing empty lines
            // are dropped.
            return Arrays.asList(result.split("\n"));
        } catch (Exception e) {
            // A resource that cannot be found or read ends up here.
            log.warn(e.getMessage());
            return Collections.emptyList();
        }
    }

    public static String toString(final InputStream input, final String encode)
            throws IOException {
        try {
            // Reads in chunks of 8012 chars into a buffer presized to match, appending only the
            // len chars that each read filled.
            StringBuilder buffer = new StringBuilder(8012);
            InputStreamReader in = new InputStreamReader(new BufferedInputStream(input), encode);
            char[] cbuf = new char[8012];
            int len;
            while ((len = in.read(cbuf)) != -1) {
                buffer.append(cbuf, 0, len);
            }
            return buffer.toString();
        } catch (UnsupportedEncodingException e) {
            // An unknown charset name becomes an unchecked exception, while other read errors
            // propagate as IOException.
            throw new RuntimeException(e);
        } finally {
            if (input != null) {
                try {
                    input.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    private FileUtils() {
        throw new UnsupportedOperationException("This is a utility class and cannot be instantiated");
    }
}
