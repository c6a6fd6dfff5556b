/*
 * Looks up the prototype for a template name when a prototype asks for a template.
 */
package sx.microservices.dsl.generator;

import io.micronaut.core.annotation.NonNull;

import sx.microservices.dsl.generator.semantic.Prototype;

public interface TemplateProvider {

  @NonNull
  Prototype getPrototype(String template);

}
