/*
 * Data form of one comparison, holding an attribute, a value and an equality operator.
 */
package sx.microservices.dsl.conditions.dto;

import io.micronaut.core.annotation.Introspected;
import io.micronaut.core.annotation.ReflectiveAccess;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.experimental.Accessors;

import sx.microservices.dsl.conditions.semantic.EqualityOperator;

@ReflectiveAccess
@Introspected
@Data
@AllArgsConstructor
@NoArgsConstructor
@Accessors(chain = true)
public class LemmaDto {

    /**
     * No setter is generated, so the attribute is set only through the all-args constructor or
     * reflective access.
     */
    @Setter(AccessLevel.NONE)
    private String attribute;

    private Object value;

    private EqualityOperator equality;

    /**
     * Passes the given object as the first operand and the stored value as the second.
     */
    public boolean isApplicableFor(Object o) {
        return equality.test(o, value);
    }

}
