/*
 * Turns raw prototype maps into generated results off the calling thread. Each map is converted to
 * a Prototype with the shared ObjectMapper, and empty ones are dropped. The rest go to a new
 * Generator built from the mapper, the template provider, the context and the strictness flag.
 * Work runs on the executor named dsl-generator, and errors surface through the returned future.
 */
package sx.microservices.dsl.integration.micronaut;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;

import io.micronaut.core.annotation.NonNull;

import jakarta.inject.Named;
import jakarta.inject.Singleton;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutorService;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import sx.microservices.dsl.generator.Generator;
import sx.microservices.dsl.generator.TemplateProvider;
import sx.microservices.dsl.generator.semantic.Prototype;

@Singleton
public class GeneratorService {
    private static final Logger log = LoggerFactory.getLogger(GeneratorService.class);
    private final ObjectMapper mapper;
    private final ExecutorService executorService;
    private final TemplateProvider templateProvider;

    public GeneratorService(ObjectMapper mapper, @Named("dsl-generator") ExecutorService executorService, TemplateProvider templateProvider) {
        this.mapper = mapper;
        this.executorService = executorService;
        this.templateProvider = templateProvider;
    }

    @NonNull
    public CompletableFuture<List<Object>> generate(@NonNull List<Map<String, Object>> prototypes, @NonNull Map<String, Object> context, boolean isStrictResult) {
        // Exceptions thrown inside the supplier complete the future exceptionally instead of
        // reaching the caller directly. This covers the strict-mode IllegalArgumentException and
        // any Jackson conversion failure.
        return CompletableFuture.supplyAsync(() -> {
            // Collectors.toList keeps encounter order even on a parallel stream, so surviving
            // prototypes stay in input order.
            List<Prototype> prototypesForMapping = prototypes.parallelStream().map(this::convert).filter(Prototype::nonEmpty).collect(Collectors.toList());
            if (prototypesForMapping.isEmpty()) {
                log.error("generate() >> Prototypes for mapping isn't defined correctly!");
                // Without strict mode an empty list still reaches batch, and only the log entry
                // records it.
                if (isStrictResult) {
                    throw new IllegalArgumentException("Prototypes isn't defined correctly!");
                }
            }
            return new Generator(this.mapper, this.templateProvider, context, isStrictResult).batch(prototypesForMapping);
        }, this.executorService);
    }

    private Prototype convert(Map<String, Object> prototype) {
        return this.mapper.convertValue(prototype, new TypeReference<Prototype>() {
        });
    }
}
