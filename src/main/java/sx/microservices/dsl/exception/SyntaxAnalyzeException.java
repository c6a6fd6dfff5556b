/*
 * Unchecked exception for syntax analysis failures, carrying only a message.
 */
package sx.microservices.dsl.exception;

public class SyntaxAnalyzeException extends RuntimeException {
  public SyntaxAnalyzeException(String message) {
    super(message);
  }
}
