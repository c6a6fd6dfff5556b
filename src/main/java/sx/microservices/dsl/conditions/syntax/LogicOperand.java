/*
 * Names the three logic operators that join conditions and maps text to them ignoring case. as()
 * is the Jackson entry point and throws on unknown text. isLogicOperand() only tests, so a caller
 * can check a token before converting it.
 */
package sx.microservices.dsl.conditions.syntax;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import io.micronaut.core.annotation.Introspected;
import io.micronaut.core.annotation.ReflectiveAccess;

import java.util.Arrays;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Getter;

import sx.microservices.dsl.exception.SyntaxAnalyzeException;

@ReflectiveAccess
@Introspected
@Getter
@AllArgsConstructor(access = AccessLevel.PRIVATE)
public enum LogicOperand {

    AND("AND"),
    OR("OR"),
    XOR("XOR");

    /**
     * The spelling is compared ignoring case, so 'and', 'And' and 'AND' all match AND. A null
     * operation matches nothing and ends in the exception.
     */
    private final String operator;

    @JsonCreator
    public static LogicOperand as(@JsonProperty("equality") final String operation) {
        for (final LogicOperand logicOperand : values())
            if (logicOperand.operator.equalsIgnoreCase(operation))
                return logicOperand;
        throw new SyntaxAnalyzeException("Can't parse enum! '" + operation + "' is not logic operator!");
    }

    public static boolean isLogicOperand(String s) {
        return Arrays.stream(LogicOperand.values()).anyMatch(o -> o.operator.equalsIgnoreCase(s));
    }

}
