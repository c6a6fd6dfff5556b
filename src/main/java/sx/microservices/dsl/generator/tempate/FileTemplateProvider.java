/*
 * Loads a prototype by name from the classpath file templates/<name>.json, reading it into a map
 * through FileUtils and converting that map to a Prototype with the shared object mapper.
 */
package sx.microservices.dsl.generator.tempate;

import io.micronaut.core.annotation.NonNull;

import jakarta.inject.Singleton;

import sx.microservices.dsl.generator.TemplateProvider;
import sx.microservices.dsl.generator.semantic.Prototype;

@Singleton
public class FileTemplateProvider implements TemplateProvider {

    private static final String DIR = "templates/";

    @Override
    @NonNull
    public Prototype getPrototype(String name) {
        return FileUtils.OBJECT_MAPPER.convertValue(FileUtils.getAsMap(DIR + name + ".json"), Prototype.class);
    }
}
