/*
 * Data node of a condition tree: one optional lemma plus child nodes combined by AND, OR and XOR.
 */
package sx.microservices.dsl.conditions.dto;

import io.micronaut.core.annotation.Introspected;
import io.micronaut.core.annotation.ReflectiveAccess;

import java.util.ArrayList;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.experimental.Accessors;

@ReflectiveAccess
@Introspected
@Data
@AllArgsConstructor
@NoArgsConstructor
@Accessors(chain = true)
public class LemmaContainerDto {

    private LemmaDto condition;

    private List<LemmaContainerDto> and = new ArrayList<>();
    private List<LemmaContainerDto> or = new ArrayList<>();
    private List<LemmaContainerDto> xor = new ArrayList<>();

    /**
     * True only when there is no lemma and every child list is null or empty. The lists start
     * empty, but setters can make them null.
     */
    public boolean isEmpty() {
        return condition == null
                && (and == null || and.isEmpty())
                && (or == null || or.isEmpty())
                && (xor == null || xor.isEmpty());
    }

}
