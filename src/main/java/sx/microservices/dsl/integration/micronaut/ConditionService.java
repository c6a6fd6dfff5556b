/*
 * Evaluates condition aggregates against a caller-supplied context map. The aggregate comes either
 * already parsed or as a raw map that Jackson turns into a LemmaContainerDto and ConditionUtil
 * then converts. Each check builds a fresh ConditionChecker whose ValueConverter sees the context
 * under the single key CONTEXT, so no state is kept between calls. The injected ObjectMapper is
 * the only shared field.
 */
package sx.microservices.dsl.integration.micronaut;

import com.fasterxml.jackson.databind.ObjectMapper;

import io.micronaut.core.annotation.NonNull;
import io.micronaut.core.annotation.Nullable;

import jakarta.inject.Singleton;

import java.util.Map;
import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import sx.microservices.dsl.conditions.ConditionChecker;
import sx.microservices.dsl.conditions.ConditionUtil;
import sx.microservices.dsl.conditions.dto.LemmaContainerDto;
import sx.microservices.dsl.conditions.semantic.LemmaAggregate;
import sx.microservices.dsl.conditions.syntax.converter.ValueConverter;

@Singleton
public class ConditionService {
    private static final Logger log = LoggerFactory.getLogger(ConditionService.class);
    /**
     * Sole key of the map handed to each ValueConverter; the whole prepared context sits under it.
     */
    public static final String CONTEXT = "context";
    private final ObjectMapper mapper;

    public boolean assertCondition(@NonNull LemmaAggregate lemmaAggregate, @NonNull Map<String, Object> preparedContext) {
        log.trace("assertCondition() >> \n aggregate: {}, \n context: {}", lemmaAggregate, preparedContext);
        // Map.of rejects null values, so a null preparedContext fails here with a
        // NullPointerException instead of returning false.
        return new ConditionChecker(new ValueConverter(Map.of(CONTEXT, preparedContext), false)).assertLemmaAggregate(lemmaAggregate, preparedContext);
    }

    public boolean assertDtoCondition(@Nullable Map<String, Object> dtoAggregate, @NonNull Map<String, Object> preparedContext) {
        log.trace("assertCondition() >> \n aggregate: {}, \n context: {}", dtoAggregate, preparedContext);
        // A missing aggregate counts as an unmet condition rather than an error.
        if (Objects.isNull(dtoAggregate)) {
            return false;
        }
        ConditionChecker checker = new ConditionChecker(new ValueConverter(Map.of(CONTEXT, preparedContext), false));
        LemmaAggregate aggregate = getLemmaAggregate(dtoAggregate);
        // Conversion may yield null, which is treated as false too.
        if (Objects.isNull(aggregate)) {
            return false;
        }
        return checker.assertLemmaAggregate(aggregate, preparedContext);
    }

    @Nullable
    private LemmaAggregate getLemmaAggregate(@NonNull Map<String, Object> dtoAggregate) {
        return ConditionUtil.convertContainerDto(this.mapper.convertValue(dtoAggregate, LemmaContainerDto.class));
    }

    public ConditionService(ObjectMapper mapper) {
        this.mapper = mapper;
    }
}
