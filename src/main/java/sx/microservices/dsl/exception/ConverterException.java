/*
 * Unchecked exception for mapping failures, thrown from Mapper and carrying a message.
 */
package sx.microservices.dsl.exception;

public class ConverterException extends RuntimeException {
  public ConverterException(String message) {
    super(message);
  }
}
