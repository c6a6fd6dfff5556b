/*
 * Converts the DTO form of a condition tree into LemmaAggregate and Lemma objects, recursing
 * through the AND, OR and XOR child lists. Each lemma attribute is rewritten into a context
 * placeholder.
 */
package sx.microservices.dsl.conditions;

import io.micronaut.core.annotation.NonNull;
import io.micronaut.core.annotation.Nullable;

import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;

import sx.microservices.dsl.conditions.dto.LemmaContainerDto;
import sx.microservices.dsl.conditions.dto.LemmaDto;
import sx.microservices.dsl.conditions.semantic.Lemma;
import sx.microservices.dsl.conditions.semantic.LemmaAggregate;

public final class ConditionUtil {

    public static final String CONTEXT = "context.";

    @Nullable
    public static LemmaAggregate convertContainerDto(@Nullable final LemmaContainerDto containerDto) {
        if (containerDto == null) {
            return null;
        }

        var lemmaAggregate = new LemmaAggregate();

        // A condition whose attribute is missing converts to null, which leaves the aggregate's
        // condition unset.
        Optional.ofNullable(convertLemmaDto(containerDto.getCondition())).ifPresent(lemmaAggregate::setCondition);

        lemmaAggregate.setAnd(containerDto.getAnd().stream().map(ConditionUtil::convertContainerDto).collect(Collectors.toList()));
        lemmaAggregate.setOr(containerDto.getOr().stream().map(ConditionUtil::convertContainerDto).collect(Collectors.toList()));
        lemmaAggregate.setXor(containerDto.getXor().stream().map(ConditionUtil::convertContainerDto).collect(Collectors.toList()));

        return lemmaAggregate;
    }

    @Nullable
    public static Lemma convertLemmaDto(@Nullable final LemmaDto lemmaDto) {
        if (Objects.isNull(lemmaDto) || Objects.isNull(lemmaDto.getAttribute())) {
            return null;
        }

        // Example: attribute status becomes @{context.status}. Attribute context.status is not
        // prefixed again, so it also gives @{context.status}.
        return new Lemma("@{" + wrapContext(lemmaDto.getAttribute()) + "}", lemmaDto.getValue(), lemmaDto.getEquality());
    }

    @NonNull
    private static String wrapContext(@NonNull final String attribute) {
        if (attribute.startsWith(CONTEXT)) {
            return attribute;
        }

        return CONTEXT + attribute;
    }

    private ConditionUtil() {
        // Throwing here also blocks instantiation through reflection, not just through ordinary
        // calls.
        throw new UnsupportedOperationException("This is a utility class and cannot be instantiated");
    }
}
