/*
 * A mutable bean describing one generated element, whose content comes from a literal value, an
 * expression or a template, together with a hit policy, conditions, an optional iterator, filters,
 * transformers and aliases. Chained accessors make every setter return this, so instances can be
 * built in one fluent call or filled by Jackson and Micronaut introspection. The boolean helpers
 * derive their answers only from whether fields are set, letting callers pick a generation path
 * without reading fields directly.
 */
package sx.microservices.dsl.generator.semantic;

import com.fasterxml.jackson.annotation.JsonProperty;

import io.micronaut.core.annotation.Introspected;
import io.micronaut.core.annotation.ReflectiveAccess;

import java.util.List;
import java.util.Map;
import java.util.Objects;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;
import lombok.experimental.Accessors;

import sx.microservices.dsl.conditions.semantic.LemmaAggregate;
import sx.microservices.dsl.util.StringUtil;

@ReflectiveAccess
@ToString
@EqualsAndHashCode
@Introspected
public class Prototype {
    @Getter
    @Setter
    @Accessors(chain = true)
    private int order;
    @Getter
    @Setter
    @Accessors(chain = true)
    private String description;
    @Getter
    @Setter
    @Accessors(chain = true)
    private Object value;
    @Getter
    @Setter
    @Accessors(chain = true)
    private Object expression;
    @Getter
    @Setter
    @Accessors(chain = true)
    private HitPolicy policy;
    @Getter
    @Setter
    @Accessors(chain = true)
    private Object conditions;
    @Getter
    @Setter
    @Accessors(chain = true)
    private Object iterator;
    @Getter
    @Setter
    @Accessors(chain = true)
    private String template;
    @Getter
    @Setter
    @Accessors(chain = true)
    private Map<String, LemmaAggregate> filters;
    @Getter
    @Setter
    @Accessors(chain = true)
    private List<String> transformers;
    /**
     * Bound from the JSON key "value-alias" instead of the field name; keyAlias below is bound to
     * "key-alias" in the same way.
     */
    @Getter
    @JsonProperty("value-alias")
    @Setter
    @Accessors(chain = true)
    private String valueAlias;
    @Getter
    @JsonProperty("key-alias")
    @Setter
    @Accessors(chain = true)
    private String keyAlias;
    @Getter
    @Setter
    @Accessors(chain = true)
    private boolean identifiable;

    /**
     * True when at least one content source is set; only null is checked, so an empty string value
     * or template still counts as present.
     */
    public boolean nonEmpty() {
        return Objects.nonNull(value) || Objects.nonNull(expression) || Objects.nonNull(template);
    }

    /**
     * A null list and an empty list both give false.
     */
    public boolean isNeedToTransform() {
        return Objects.nonNull(transformers) && !transformers.isEmpty();
    }

    /**
     * Only whether iterator is null matters; its contents are never inspected.
     */
    public boolean isRepeatable() {
        return Objects.nonNull(iterator);
    }

    /**
     * Unlike nonEmpty, which accepts any non-null template, this hands the emptiness test for
     * template to StringUtil.
     */
    public boolean useTemplate() {
        return StringUtil.isNoneEmpty(template);
    }

    /**
     * Lets reflective binding create an empty instance before setters fill it.
     */
    public Prototype() {
    }

    /**
     * Stores the given map and list references directly, without copying them.
     */
    public Prototype(final int order, final String description, final Object value, final Object expression, final HitPolicy policy, final Object conditions, final Object iterator, final String template, final Map<String, LemmaAggregate> filters, final List<String> transformers, final String valueAlias, final String keyAlias, final boolean identifiable) {
        this.order = order;
        this.description = description;
        this.value = value;
        this.expression = expression;
        this.policy = policy;
        this.conditions = conditions;
        this.iterator = iterator;
        this.template = template;
        this.filters = filters;
        this.transformers = transformers;
        this.valueAlias = valueAlias;
        this.keyAlias = keyAlias;
        this.identifiable = identifiable;
    }
}
