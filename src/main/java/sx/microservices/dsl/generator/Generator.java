/*
 * Turns prototypes into generated objects. Each prototype is first swapped for its template when
 * one is requested, then ordered, then produced either once or once per item of its iterator.
 * Output comes from an expression, falling back to a default value, and both are evaluated by one
 * ValueConverter that sees the global context under the "context" key. Conditions decide whether
 * each output is made and are checked against the local context of each item. Maps that look like
 * prototypes recurse through generate, so processExpression, routeExpression and generate call one
 * another down nested structures, while top-level map outputs can get sequential string ids from
 * one counter held by the instance.
 */
package sx.microservices.dsl.generator;

import com.fasterxml.jackson.databind.ObjectMapper;

import io.micronaut.core.annotation.NonNull;
import io.micronaut.core.annotation.Nullable;

import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import lombok.extern.slf4j.Slf4j;

import sx.microservices.dsl.conditions.ConditionChecker;
import sx.microservices.dsl.conditions.ConditionParser;
import sx.microservices.dsl.conditions.semantic.LemmaAggregate;
import sx.microservices.dsl.conditions.syntax.converter.ValueConverter;
import sx.microservices.dsl.exception.ConditionException;
import sx.microservices.dsl.exception.GeneratorException;
import sx.microservices.dsl.generator.semantic.HitPolicy;
import sx.microservices.dsl.generator.semantic.Prototype;

@Slf4j
public class Generator {

  /**
   * Key that identify writes the generated id under.
   */
  public static final String ID = "id";
  public static final String CONTEXT = "context";
  /**
   * EXPRESSION, VALUE and TEMPLATE are the keys whose presence makes a map count as a nested
   * prototype in isPrototype.
   */
  public static final String EXPRESSION = "expression";
  public static final String VALUE = "value";
  public static final String TEMPLATE = "template";
  /**
   * Default local-context name for the current item, or a map entry's value, when the iterator
   * prototype gives no value alias.
   */
  private static final String ITEM = "item";
  /**
   * Default local-context name for a map entry's key when the iterator prototype gives no key
   * alias.
   */
  public static final String KEY = "key";

  private final ConditionParser conditionParser = new ConditionParser();
  private final ObjectMapper mapper;
  private final TemplateProvider templateProvider;
  private final ValueConverter converter;
  private final ConditionChecker checker;
  /**
   * Id counter for batch and generateStream. It starts at 1 and nothing in this class resets it,
   * so ids keep rising across calls on one instance; a second batch after ids 1 to 3 starts at 4.
   */
  private final AtomicInteger idGenerator = new AtomicInteger(1);

  /**
   * When true, errors while building iterators or processing expressions are rethrown; when false
   * they are logged and the failing part yields nothing.
   */
  private final boolean failOnErrorMapping;


  public Generator(@NonNull ObjectMapper mapper, @Nullable TemplateProvider templateProvider,
      @NonNull Map<String, Object> globalContext, boolean failOnErrorMapping) {
    this.mapper = mapper;
    this.templateProvider = templateProvider;
    this.failOnErrorMapping = failOnErrorMapping;
    // The global context is nested under the "context" key, so expressions reach it through that
    // name. The checker shares this converter, so conditions see the same context.
    converter = new ValueConverter(Map.of(CONTEXT, globalContext), failOnErrorMapping);
    checker = new ConditionChecker(converter);
  }

  @NonNull
  public List<Object> batch(@NonNull final List<Prototype> prototypes) {
    log.debug("Start batch to generate objects, batch size: {}", prototypes.size());
    // Templates are resolved before sorting, so the resolved prototype's order is used. The sort
    // is stable, so prototypes with equal order keep their list order, and each prototype's
    // outputs stay together.
    return prototypes.stream()
        .map(this::templateOrOriginal)
        .sorted(Comparator.comparing(Prototype::getOrder))
        .flatMap(this::generateStream)
        .collect(Collectors.toList());
  }

  @NonNull
  private Prototype templateOrOriginal(@NonNull final Prototype p) {
    log.debug("templateOrOriginal() >> prototype: {}, useTemplate: {}, template: {}",
        p.getDescription(), p.useTemplate(), p.getTemplate());
    // With no provider, a templated prototype is used as it is; otherwise the provider's prototype
    // replaces it entirely.
    if (p.useTemplate()) {
      return templateProvider != null ? templateProvider.getPrototype(p.getTemplate()) : p;
    }
    return p;
  }

  public boolean checkConditions(@NonNull final Object conditions,
      @Nullable final Map<String, Object> localContext) {
    if (log.isDebugEnabled())
      log.debug("checkConditions() >> condition: {}, with local context: {}", conditions,
          Objects.nonNull(localContext));
    // Jackson binds a map condition to a LemmaAggregate.
    if (conditions instanceof Map) {
      return checker.assertLemmaAggregate(
          mapper.convertValue(conditions, LemmaAggregate.class), localContext
      );
    }
    if (conditions instanceof String) {
      // A "$"-prefixed string is an expression whose converted value is cast to Boolean as the
      // result; any other string is condition text for ConditionParser.
      if (((String) conditions).startsWith("$")) {
        return (Boolean) converter.convert(conditions, localContext, null);
      } else {
        return checker.assertLemmaAggregate(
            conditionParser.parse((String) conditions, null),
            localContext
        );
      }
    }
    // Any other condition type, such as a list or a number, is rejected.
    throw new ConditionException("Can't parse condition: " + conditions);
  }

  @NonNull
  public Stream<Object> generateStream(@NonNull final Prototype prototype) {
    log.debug("generateStream() >> generate stream of objects for prototype: {}",
        prototype.getDescription());
    // Repeatable: one output per iterator item, each built with its own local context; no outer
    // context exists at this level, so null is passed.
    if (prototype.isRepeatable()) {
      final Stream<Object> preStream = getStreamOfIterator(prototype, null)
          .map(lc -> proceedLocalContext(lc, prototype, null))
          .filter(localContext -> !isNotApplicable(localContext, prototype))
          .map(localContext -> processPrototype(prototype, localContext))
          .filter(Objects::nonNull)
          .map(generated -> prototype.isIdentifiable() ? identify(generated, idGenerator)
              : generated);
      // Transformers force the stream to be collected, so flattening can see every output;
      // transformResult hands the list back unchanged unless "flatMap" is among them.
      if (Objects.nonNull(prototype.getTransformers())) {
        return ((Collection<Object>) transformResult(preStream.collect(Collectors.toList()),
            prototype.getTransformers()))
            .stream();
      }
      return preStream;
    }
    // Non-repeatable: conditions are checked with no local context, and a null result gives an
    // empty stream rather than a null element.
    if (isNotApplicable(null, prototype)) return Stream.empty();
    final Object result = processPrototype(prototype, null);
    if (Objects.isNull(result)) return Stream.empty();
    return Stream.of(prototype.isIdentifiable() ? identify(result, idGenerator) : result);
  }

  /**
   * Builds the context for one iteration. The outer context is copied first, so item names
   * override outer keys of the same name. Aliases apply only when the iterator is itself a
   * prototype map; iterating {a=1} with value alias "v" and no key alias gives {key=a, v=1}.
   * Otherwise the item, even a map entry, goes under "item".
   */
  @NonNull
  private Map<String, Object> proceedLocalContext(@NonNull final Object item,
      @NonNull final Prototype prototype,
      @Nullable final Map<String, Object> localContext) {
    final Map<String, Object> result = new HashMap<>();
    Optional.ofNullable(localContext).ifPresent(result::putAll);
    if (prototype.isRepeatable()) {
      final Object iterator = prototype.getIterator();
      if (iterator instanceof Map && isPrototype((Map<String, ?>) iterator)) {
        final Prototype iteratorProto = getPrototype((Map<String, ?>) iterator);
        if (item instanceof Map.Entry) {
          result.put(
              Optional.ofNullable(iteratorProto.getKeyAlias()).orElse(KEY),
              ((Map.Entry<?, ?>) item).getKey());
          result.put(
              Optional.ofNullable(iteratorProto.getValueAlias()).orElse(ITEM),
              ((Map.Entry<?, ?>) item).getValue());
          return result;
        }
        result.put(Optional.ofNullable(iteratorProto.getValueAlias()).orElse(ITEM), item);
        return result;
      }
    }
    result.put(ITEM, item);
    return result;
  }

  /**
   * Generates one prototype under a given outer context; a null idGenerator skips id assignment.
   * Repeatable prototypes return a list, possibly empty, and others return the single result, or
   * null when conditions fail or nothing is produced.
   */
  @Nullable
  public Object generate(@NonNull final Prototype prototype,
      @Nullable final Map<String, Object> localContext,
      @Nullable final AtomicInteger idGenerator) {
    log.debug("generate() >> generate prototype: {}, with local context :{}",
        prototype.getDescription(),
        Objects.nonNull(localContext));
    final Prototype proto = templateOrOriginal(prototype);
    if (proto.isRepeatable()) {
      final List<Object> preResult = generateResult(proto, localContext, idGenerator);
      return proto.isNeedToTransform() ? transformResult(preResult, proto.getTransformers())
          : preResult;
    }
    return
        isNotApplicable(localContext, proto)
            ? null
            : Optional.ofNullable(processPrototype(proto, localContext))
                .map(g -> proto.isIdentifiable() ? identify(g, idGenerator) : g)
                .orElse(null);
  }

  /**
   * Same pipeline as the repeatable branch of generateStream, but the outer context is used both
   * to evaluate the iterator and as the base of each item's context.
   */
  @NonNull
  private List<Object> generateResult(@NonNull final Prototype prototype,
      @Nullable final Map<String, Object> localContext,
      @Nullable final AtomicInteger idGenerator) {
    return getStreamOfIterator(prototype, localContext)
        .map(lc -> proceedLocalContext(lc, prototype, localContext))
        .filter(lc -> !isNotApplicable(lc, prototype))
        .map(lc -> processPrototype(prototype, lc))
        .filter(Objects::nonNull)
        .map(generated -> prototype.isIdentifiable() ? identify(generated, idGenerator) : generated)
        .collect(Collectors.toList());
  }

  /**
   * A prototype without conditions always applies; otherwise it applies only when checkConditions
   * returns true.
   */
  private boolean isNotApplicable(@Nullable Map<String, Object> localContext, Prototype proto) {
    return Objects.nonNull(proto.getConditions()) &&
        !checkConditions(proto.getConditions(), localContext);
  }

  @NonNull
  private Stream<?> getStreamOfIterator(@NonNull final Prototype prototype,
      @Nullable final Map<String, Object> localContext) {
    log.debug(
        "getStreamOfIterator() >> get iterator for repeatable prototype: {}, with local context: {}",
        prototype.getDescription(), Objects.nonNull(localContext));
    // The iterator is always evaluated with COLLECT, so a list iterator yields all its non-null
    // results. A collection streams its elements, a map its entries, any other value one item, and
    // null nothing.
    try {
      return Optional.ofNullable(
              processExpression(prototype.getIterator(), localContext, HitPolicy.COLLECT,
                  prototype.getFilters()))
          .map(iterator -> iterator instanceof Collection ? ((Collection<?>) iterator).stream()
              : getStreamOfNonCollection(iterator))
          .orElse(Stream.empty());
    } catch (Exception e) {
      log.warn("Can't get iterator, because: {}", e.getMessage());
      // Errors are rethrown only in strict mode; otherwise the prototype produces no items.
      if (failOnErrorMapping) throw e;
      return Stream.empty();
    }
  }

  @NonNull
  private Stream<?> getStreamOfNonCollection(@NonNull Object iterator) {
    if (iterator instanceof Map) {
      return ((Map<?, ?>) iterator).entrySet().stream();
    }
    return Stream.of(iterator);
  }

  @NonNull
  private Object identify(@NonNull final Object identifiable,
      @Nullable final AtomicInteger idGenerator) {
    log.debug("identify() >> try to set identifier for object: {}", identifiable.getClass());
    // Only maps get an id, stored in place as a string such as "1"; other results pass through
    // unchanged.
    if (identifiable instanceof Map && Objects.nonNull(idGenerator)) {
      ((Map<String, Object>) identifiable).put(ID, String.valueOf(idGenerator.getAndIncrement()));
    }
    return identifiable;
  }

  @Nullable
  private Object processPrototype(@NonNull final Prototype prototype,
      @Nullable final Map<String, Object> localContext) {
    log.debug("processPrototype() >> process prototype: {}, with local context: {}",
        prototype.getDescription(), Objects.nonNull(localContext));
    // The expression is tried first. A null result, including one from an error swallowed in
    // non-strict mode, falls back to the default value.
    if (Objects.nonNull(prototype.getExpression())) {
      log.debug("processPrototype() >> prototype: {}, will be generate by expression",
          prototype.getDescription());
      final Object result = processExpression(
          prototype.getExpression(), localContext, prototype.getPolicy(), prototype.getFilters()
      );
      if (Objects.nonNull(result)) {
        return result;
      }
    }
    log.debug("processPrototype() >> prototype: {}, will be generate by default value",
        prototype.getDescription());
    final Object value = prototype.getValue();
    // A string default is itself converted with the filters, and a null conversion is an error
    // rather than a missing value.
    if (value instanceof String) {
      return Optional.ofNullable(
              converter.convert(value, localContext, prototype.getFilters())
          )
          .orElseThrow(() -> new GeneratorException(
              String.format("Can't generate by expression %s", value)));
    }
    // A map default is copied shallowly, so identify writes the id into the copy and not into the
    // prototype's own map; other values, including null, are returned as they are.
    return value instanceof Map ? new HashMap<>((Map<String, ?>) value) : value;
  }

  /**
   * Flattens one level: [1, [2, 3], 4] becomes [1, 4, 2, 3], with plain elements first and nested
   * elements after them in order. Deeper nesting stays, and if no nested collection has any
   * element the original is returned.
   */
  private Object transformResult(Object result, List<String> transformers) {
    if (!transformers.contains("flatMap") || !(result instanceof Collection)) {
      return result;
    }
    Collection<?> filtered = (Collection<?>) result;

    final List<Object> flatCollection = filtered
        .stream()
        .filter(Collection.class::isInstance)
        .map(i -> (Collection<?>) i)
        .flatMap(Collection::stream)
        .collect(Collectors.toList());

    if (flatCollection.isEmpty()) return result;
    final List<Object> flatted = filtered
        .stream()
        .filter(i -> !(i instanceof Collection))
        .collect(Collectors.toList());
    flatted.addAll(flatCollection);
    return flatted;
  }

  @Nullable
  private Object processExpression(@NonNull final Object expression,
      @Nullable final Map<String, Object> localContext,
      @Nullable final HitPolicy policy,
      @Nullable final Map<String, LemmaAggregate> filters) {
    log.debug(
        "processExpression() >> process expression: {}, with local context: {}, policy: {}, with filters: {}",
        expression, Objects.nonNull(localContext), policy, Objects.nonNull(filters));
    // Filters reach only string expressions, and the hit policy only lists. Errors such as a
    // failed string conversion or a UNIQUE violation become null unless failOnErrorMapping is set.
    try {
      if (expression instanceof List)
        return proceedListExpression((List<?>) expression, localContext, policy);
      if (expression instanceof Map) return proceedMapExpression((Map<String, ?>) expression,
          localContext);
      if (expression instanceof String)
        return proceedStringExpression((String) expression, localContext, filters);
      log.warn("processExpression() >> Expression type is unsupportable: {}", expression);
    } catch (Exception e) {
      log.warn("Can't process expression:{}, because: {}", expression, e.getMessage());
      if (failOnErrorMapping) throw e;
    }
    return null;
  }

  @Nullable
  private Object proceedMapExpression(@NonNull final Map<String, ?> expression,
      @Nullable final Map<String, Object> localContext) {
    log.debug("proceedMapExpression() >> process expression as Map: {}, with local context: {}",
        expression, Objects.nonNull(localContext));
    // A prototype-like map is generated without an id counter, so nested results get no ids on
    // this path.
    if (isPrototype(expression)) return generate(getPrototype(expression), localContext, null);
    log.debug("proceedMapExpression() >> expression is template Map...");
    // Otherwise the map is a shape: each value is evaluated, and keys whose value comes out null
    // are left out.
    final Map<String, Object> result = new HashMap<>();
    expression.forEach((k, v) -> Optional.ofNullable(routeExpression(v, localContext))
        .ifPresent(o -> result.put(k, o)));
    return result;
  }

  @Nullable
  private Object routeExpression(@NonNull final Object expression,
      @Nullable final Map<String, Object> localContext) {
    log.debug("routeExpression() >> route expression to required method...");
    // Nested non-prototype values always use COLLECT and no filters, so a nested list becomes a
    // list of its non-null results.
    return expression instanceof Map && isPrototype((Map<String, ?>) expression)
        ? generate(getPrototype((Map<String, ?>) expression), localContext, null)
        : processExpression(expression, localContext, HitPolicy.COLLECT, null);
  }

  private boolean isPrototype(@NonNull final Map<String, ?> map) {
    log.debug("isPrototype() >> is object prototype?");
    // Any one of the three keys is enough; a map without them is treated as a shape.
    return map.containsKey(EXPRESSION) || map.containsKey(VALUE) || map.containsKey(TEMPLATE);
  }

  @NonNull
  private Prototype getPrototype(@NonNull final Map<String, ?> map) {
    return mapper.convertValue(map, Prototype.class);
  }

  @Nullable
  private Object proceedListExpression(@NonNull final List<?> expressions,
      @Nullable final Map<String, Object> localContext,
      @Nullable final HitPolicy policy) {
    log.debug("proceedListExpression() >> process list of expression, count: {}, hit policy: {}",
        expressions.size(), policy);
    if (Objects.nonNull(policy)) {
      if (HitPolicy.FIRST == policy) {
        // FIRST evaluates lazily in order and stops at the first non-null result, so later entries
        // are not evaluated.
        return expressions
            .stream()
            .map(o -> routeExpression(o, localContext))
            .filter(Objects::nonNull)
            .findFirst()
            .orElse(null);
      }
      if (HitPolicy.UNIQUE == policy) {
        // UNIQUE evaluates every entry: no result gives null, exactly one gives that value, and
        // two or more is an error.
        List<Object> generated = expressions
            .stream()
            .map(o -> routeExpression(o, localContext))
            .filter(Objects::nonNull)
            .collect(Collectors.toList());
        if (generated.isEmpty()) return null;
        if (generated.size() == 1) return generated.get(0);
        throw new GeneratorException("Hit policy 'unique' constraint violation!");
      }
    }
    // COLLECT, or no policy, keeps every non-null result in order.
    return expressions
        .stream()
        .map(o -> routeExpression(o, localContext))
        .filter(Objects::nonNull)
        .collect(Collectors.toList());
  }

  @Nullable
  private Object proceedStringExpression(@NonNull final String expression,
      @Nullable final Map<String, Object> localContext,
      @Nullable final Map<String, LemmaAggregate> filters) {
    log.debug("proceedStringExpression() >> process string expression: {}", expression);
    // A null conversion throws, and processExpression turns that into null in non-strict mode.
    return Optional.ofNullable(
            converter.convert(expression, localContext, filters)
        )
        .orElseThrow(() -> new GeneratorException(
            String.format("Can't generate by expression %s", expression)));
  }

}
