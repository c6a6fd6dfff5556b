/*
 * Holds one parsed condition: left operand a, an optional operator, right operand b, and the logic
 * link that joins it to the unit before it. Lombok supplies chaining setters that return the unit,
 * and the toString used in parse error messages.
 */
package sx.microservices.dsl.conditions.syntax;

import static sx.microservices.dsl.conditions.semantic.EqualityOperator.IS_LIST;
import static sx.microservices.dsl.conditions.semantic.EqualityOperator.IS_NULL;
import static sx.microservices.dsl.conditions.semantic.EqualityOperator.NOT_LIST;
import static sx.microservices.dsl.conditions.semantic.EqualityOperator.NOT_NULL;

import io.micronaut.core.annotation.Introspected;
import io.micronaut.core.annotation.ReflectiveAccess;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.experimental.Accessors;

import sx.microservices.dsl.conditions.semantic.EqualityOperator;

@ReflectiveAccess
@Introspected
@Data
@Accessors(chain = true)
@NoArgsConstructor
@AllArgsConstructor
public class SyntaxUnit {

    private String a;

    private EqualityOperator operator;

    private String b;

    private LogicOperand logicLink;

    public SyntaxUnit(String a) {
        this.a = a;
    }

    public boolean isSingle() {
        return a != null && b == null && operator == null;
    }

    public boolean isValid() {
        // An operator without b is accepted only for IS_NULL, NOT_NULL, IS_LIST and NOT_LIST. A
        // bare operand or a full triple is always valid.
        if (operator != null && b == null)
            return IS_NULL == operator || NOT_NULL == operator || IS_LIST == operator || NOT_LIST == operator;
        return true;
    }
}
