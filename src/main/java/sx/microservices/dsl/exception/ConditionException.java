/*
 * Unchecked exception for condition failures, carrying only a message.
 */
package sx.microservices.dsl.exception;

public class ConditionException extends RuntimeException {
  public ConditionException(String message) {
    super(message);
  }
}
