/*
 * Unchecked exception for generation failures, carrying only a message.
 */
package sx.microservices.dsl.exception;

public class GeneratorException extends RuntimeException {

  public GeneratorException(String message) {
    super(message);
  }

}
