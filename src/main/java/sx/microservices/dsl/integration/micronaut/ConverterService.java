/*
 * Empty singleton bean with no state or behaviour of its own.
 */
package sx.microservices.dsl.integration.micronaut;

import jakarta.inject.Singleton;

@Singleton
public class ConverterService {
}
