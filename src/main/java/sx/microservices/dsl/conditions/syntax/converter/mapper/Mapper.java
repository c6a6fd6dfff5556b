/*
 * Resolves a dotted path against a nested map-and-list context by walking the elements that
 * ChainUtil.getChain builds from the path. getValue picks where the walk starts. Paths that begin
 * with "context." first look in the cache for the deepest stored sub-path; all other paths start
 * at element 0 of the global context. proceedChain sends each element to a plain map lookup or to
 * list handling by index, range, named filter or inline expression, and each handler recurses with
 * the next index until the last element. When caching is on, proceedChain also stores intermediate
 * values in the cache.
 */
package sx.microservices.dsl.conditions.syntax.converter.mapper;

import io.micronaut.core.annotation.NonNull;
import io.micronaut.core.annotation.Nullable;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.atomic.AtomicReference;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import sx.microservices.dsl.conditions.ConditionChecker;
import sx.microservices.dsl.conditions.ConditionParser;
import sx.microservices.dsl.conditions.Parser;
import sx.microservices.dsl.conditions.semantic.LemmaAggregate;
import sx.microservices.dsl.conditions.syntax.converter.ValueConverter;
import sx.microservices.dsl.exception.ConverterException;
import sx.microservices.dsl.util.StringUtil;

public class Mapper {

  private static final Logger log = LoggerFactory.getLogger(Mapper.class);

  /**
   * Splits a range: "3" takes the first 3 items, and "1-2" skips 1 and then takes 2, so the second
   * number is a count, not an end index.
   */
  private static final String RANGE_TOKEN = "-";
  private static final String CACHE_TOKEN = "context.";

  private final Parser conditionParser = new ConditionParser();
  private final Map<String, Object> globalContext;
  /**
   * Keys are element sub-paths, with a filter hash appended for filtered collections. Each value
   * is the object reached after that sub-path, which is the input to the next element.
   */
  private final Map<String, Object> cache;

  private final Chain chain;
  /**
   * Named conditions used by filter elements. They are also handed to the parser for inline
   * expressions.
   */
  private final Map<String, LemmaAggregate> filters;
  private final String path;

  private final ConditionChecker conditionChecker;
  private final boolean useCache;

  /**
   * Chooses between throwing a ConverterException and returning null when resolution fails.
   */
  private final boolean failOnErrorMapping;

  public Mapper(@NonNull final String path,
                @NonNull final Map<String, Object> globalContext,
                @Nullable final Map<String, LemmaAggregate> filters,
                @Nullable final Map<String, Object> cache,
                @NonNull final ValueConverter valueConverter,
                boolean failOnErrorMapping) {
    this.globalContext = globalContext;
    this.chain = ChainUtil.getChain(path);
    this.filters = filters;
    this.path = path;
    this.cache = cache;

    this.conditionChecker = new ConditionChecker(valueConverter);

    // Caching is decided once, from the path prefix alone.
    useCache = path.startsWith(CACHE_TOKEN);
    this.failOnErrorMapping = failOnErrorMapping;
  }

  @Nullable
  public Object getValue() {
    log.debug("getValue() start to get value from path: {}", path);
    // Any exception from the walk, including casts, bad indexes and number parsing, ends up in
    // this catch.
    try {
      if (useCache) {
        return proceedThroughoutCache();
      }
      return proceedChain(0, globalContext);

    } catch (Exception e) {
      log.warn("Can't convert expression: {}, because:{}", path, e.getMessage());
      if (failOnErrorMapping) {
        throw new ConverterException(String.format("Can't convert expression: %s, because: %s", path, e.getMessage()));
      }
      return null;
    }
  }

  @NonNull
  private Object proceedThroughoutCache() {
    log.debug("proceedThroughoutCache() >> path: {}", path);
    // Scans from the last element down to index 1, so the deepest cached sub-path wins and element
    // 0 is never looked up. For a chain a.b.c.d, a hit on c at index 2 resumes at index 3 with the
    // cached value.
    for (int i = chain.getElements().size() - 1; i > 0; i--) {
      String key = chain.getElements().get(i).getSubPath();
      if (cache.containsKey(key)) {
        if (i == chain.getElements().size() - 1) {
          return cache.get(key);
        } else {
          return proceedChain(i + 1, cache.get(key));
        }
      }
    }
    log.debug("proceedThroughoutCache() >> cache doesn't contain data for :{}", path);
    // With no hit, it falls back to a full walk, which also fills the cache.
    return proceedChain(0, globalContext);
  }

  @NonNull
  private Object proceedChain(int index, @NonNull final Object localContext) {
    log.debug("proceedChain() index: {}", index);
    if (index >= chain.getElements().size()) {
      throw new IndexOutOfBoundsException(
          String.format("Target index '%s' is greater then chain size '%s'..", index, chain.getElements().size()));
    }
    Chain.Element element = chain.getElements().get(index);
    // A collection element assumes the current context is a Map; anything else fails the cast and
    // is caught in getValue.
    Object result = element.isCollection()
        ? proceedCollection(index, (Map<?, ?>) localContext, element)
        : proceedElement(index, localContext, element);
    // Runs after the deeper recursion returns, so deeper entries are stored first. The stored
    // value is the input to this element, which is the value reached after the previous element.
    if (useCache && index > 1) {
      // put to cache subPath
      Chain.Element prev = chain.getElements().get(index - 1);
      // A holder is needed because the lambda below must change the key. `key + h` uses
      // AtomicReference.toString, which gives the current string.
      AtomicReference<String> key = new AtomicReference<>(prev.getSubPath());
      // Adds the filter's hashCode to the key, so the same sub-path filtered by different
      // conditions gets separate entries.
      if (prev.isCollection() && StringUtil.isNoneEmpty(prev.getFilterName())) {
        Optional.ofNullable(filters.get(prev.getFilterName()))
            .map(LemmaAggregate::hashCode)
            .map(Objects::toString)
            .ifPresent(h -> key.set(key + h));
      }
      cache.put(key.get(), localContext);
    }
    return result;
  }

  @NonNull
  private Object proceedElement(int index, @NonNull final Object localContext, @NonNull final Chain.Element element) {
    log.debug("proceedElement() >> index: {}, element: {}", index, element.getName());
    // A list that reaches a plain last element is projected: non-maps and maps without the name
    // are dropped. For [{a:1},{b:2},{a:3}] and name a, the result is [1,3]. A list in the middle
    // of the chain falls through and throws "isn't a Map".
    if ((localContext instanceof List) && chain.isLastElement(index)) {
      return ((List<?>) localContext).stream()
          .filter(o -> o instanceof Map)
          .map(Map.class::cast)
          .filter(m -> m.containsKey(element.getName()))
          .map(m -> m.get(element.getName()))
          .collect(Collectors.toList());
    } else if (localContext instanceof Map) {
      // A key that is present with a null value passes this check. At the last element it returns
      // null; otherwise the next step fails its instanceof checks.
      if (((Map<?, ?>) localContext).containsKey(element.getName())) {
        if (chain.isLastElement(index)) {
          return ((Map<?, ?>) localContext).get(element.getName());
        }
        return proceedChain(++index, ((Map<?, ?>) localContext).get(element.getName()));
      } else {
        throw new ConverterException(String.format("Context doesn't contain a value '%s'", element.getName()));
      }
    } else {
      throw new ConverterException(String.format("Value '%s' isn't a Map", element.getName()));
    }
  }

  @NonNull
  private Object proceedCollection(
      int index,
      @NonNull final Map<?, ?> localContext,
      @NonNull final Chain.Element element) {
    log.debug("proceedCollection() >> index: {}, element: {}", index, element.getName());
    Object list = localContext.get(element.getName());
    if (!(list instanceof List<?>)) {
      throw new ConverterException(String.format("Value '%s' isn't a list", element.getName()));
    }
    // Checked in order: index pointer, range, filter name, expression. Only the first one present
    // is used.
    if (Objects.nonNull(element.getIndexPointer())) {
      return proceedByPointer(index, (List<?>) list, element);
    } else if (Objects.nonNull(element.getRange())) {
      return proceedRangeList(index, (List<?>) list, element);
    } else if (Objects.nonNull(element.getFilterName())) {
      return proceedByFilter(index, (List<?>) list, element);
    } else if (Objects.nonNull(element.getExpression())) {
      return proceedByExpression(index, (List<?>) list, element);
    } else {
      throw new ConverterException(String.format("Can't proceed list by value '%s'", element.getName()));
    }
  }

  @NonNull
  private Object proceedByPointer(int index, @NonNull List<?> localContext, @NonNull Chain.Element element) {
    log.debug("proceedByPointer() >> chain index: {}, element: {}, pointer: {}", index, element.getName(),
        element.getIndexPointer());
    // Only the upper bound is checked here.
    if (element.getIndexPointer() > localContext.size() - 1) {
      throw new IndexOutOfBoundsException(String.format("Index '%s' of list value '%s' is out of bound size '%s'",
          element.getIndexPointer(), element.getName(), localContext.size()));
    }
    if (chain.isLastElement(index)) {
      return localContext.get(element.getIndexPointer());
    }
    return proceedChain(++index, localContext.get(element.getIndexPointer()));
  }

  @NonNull
  private Object proceedByExpression(
      int index, @NonNull final List<?> localContext, @NonNull final Chain.Element element) {
    log.debug("proceedByExpression() >> chain index: {}, element: {}, expression: {}", index, element.getName(),
        element.getExpression());
    // The expression is parsed again on every call.
    LemmaAggregate lemmaAggregate = conditionParser.parse(element.getExpression(), filters);
    return getValueFromListByFilter(index, localContext, element, lemmaAggregate);
  }

  @NonNull
  private Object proceedByFilter(
      int index, @NonNull final List<?> localContext, @NonNull final Chain.Element element) {
    log.debug("proceedByFilter() >> chain index: {}, element: {}", index, element.getName());
    // An unknown filter name is an error, not an empty result.
    if (!filters.containsKey(element.getFilterName())) {
      throw new ConverterException(String.format("Filter '%s' is not exist!", element.getFilterName()));
    }
    LemmaAggregate lemmaAggregate = filters.get(element.getFilterName());
    return getValueFromListByFilter(index, localContext, element, lemmaAggregate);
  }

  @NonNull
  private Object getValueFromListByFilter(
      int index, @NonNull final List<?> localContext, @NonNull final Chain.Element element,
      @NonNull final LemmaAggregate lemmaAggregate) {
    log.debug("getValueFromListByFilter() >> chain index: {}, element: {}", index, element.getName());
    // Non-map items are skipped, and each map is checked against the condition with wrapContext.
    // Collectors.toList keeps list order even on a parallel stream.
    List<?> filtered = localContext.parallelStream()
        .filter(o -> o instanceof Map)
        .map(Map.class::cast)
        .filter(filterContext ->
            conditionChecker.assertLemmaAggregate(lemmaAggregate, wrapContext(filterContext)))
        .collect(Collectors.toList());

    // A singleton element takes the first match. With no matches, get(0) throws, and getValue then
    // handles the failure.
    Object result = element.isSingleton() ? filtered.get(0) : filtered;
    if (chain.isLastElement(index)) {
      return result;
    }
    return proceedChain(++index, result);
  }

  /**
   * Copies the global context. It adds the current list item as "filter" and, as "context", the
   * existing "context" entry or else the whole global map. It also copies "item" again when
   * present.
   */
  private Map<String, Object> wrapContext(Map<?, ?> fc) {
    HashMap<String, Object> result = new HashMap<>(globalContext);
    result.put("context", Optional.ofNullable(globalContext.get("context")).orElse(globalContext));
    result.put("filter", fc);
    Optional.ofNullable(globalContext.get("item")).ifPresent(lc -> result.put("item", lc));
    return result;
  }

  @NonNull
  private Object proceedRangeList(
      int index, @NonNull final List<?> localContext, @NonNull final Chain.Element element) {
    log.debug("proceedRangeList() >> chain index: {}, element: {}", index, element.getName());
    String[] rangeArray = StringUtil.split(element.getRange(), RANGE_TOKEN);
    // An empty split result is treated as a bad range.
    if (rangeArray.length == 0) {
      throw new ConverterException(String.format("Bad range format in value '%s'", element.getName()));
    }
    List<?> rangedList;
    // With one number it keeps the first N items. With two it skips the first and takes the second
    // as a count. Any extra parts are ignored, and text that is not a number throws
    // NumberFormatException.
    if (rangeArray.length == 1) {
      rangedList = localContext.stream()
          .limit(Long.parseLong(rangeArray[0]))
          .collect(Collectors.toList());
    } else {
      rangedList = localContext.stream()
          .skip(Long.parseLong(rangeArray[0]))
          .limit(Long.parseLong(rangeArray[1]))
          .collect(Collectors.toList());
    }
    if (chain.isLastElement(index)) {
      return rangedList;
    }
    return proceedChain(++index, rangedList);
  }
}
