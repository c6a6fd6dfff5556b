package sx.microservices.dsl.conditions.semantic;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.math.BigDecimal;
import java.util.List;
import java.util.Objects;
import java.util.function.BiPredicate;

import lombok.Getter;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import sx.microservices.dsl.exception.SyntaxAnalyzeException;

/**
 * Each constant pairs the DSL text used for parsing with the predicate that compares operand A
 * with operand B.
 */
public enum EqualityOperator {

    /**
     * אופרטור של לא קיים!
     */
    IS_NULL("IS NULL", EqualityOperator::isNull),

    /**
     * אופרטור של קיים!
     */
    NOT_NULL("NOT NULL", EqualityOperator::notNull),

    /**
     * שוויון
     */
    EQUAL("==", EqualityOperator::equalFunc),

    /**
     * שונה
     */
    NOT_EQUAL("!=", EqualityOperator::notEqual),

    /**
     * גדול מ
     */
    GREATER_THAN(">", EqualityOperator::greaterThan),

    /**
     * גדול או שווה מ
     */
    GREATER_THAN_OR_EQUAL(">=", EqualityOperator::greaterThanOrEqual),

    /**
     * קטן מ
     */
    LESS_THAN("<", EqualityOperator::lessThan),

    /**
     * קטן או שווה מ
     */
    LESS_THAN_OR_EQUAL("<=", EqualityOperator::lessThanOrEqual),

    /**
     * קיים ב
     */
    IN("IN", EqualityOperator::in),

    /**
     * לא קיים ב.
     */
    NOT_IN("NOT IN", EqualityOperator::notIn),

    /**
     * כמו
     */
    LIKE("LIKE", EqualityOperator::like),

    /**
     * לא כמו
     */
    NOT_LIKE("NOT LIKE", EqualityOperator::notLike),

    /**
     * האם רשימה
     */
    IS_LIST("IS LIST", EqualityOperator::isList),

    /**
     * לא רשימה
     */
    NOT_LIST("NOT LIST", EqualityOperator::notList),

    /**
     * ללא אופרטור, תמיד false.
     */
    NAO("", (a, b) -> false);

    private static final Logger log = LoggerFactory.getLogger(EqualityOperator.class);

    @Getter
    private final String operator;

    @Getter
    private final BiPredicate<Object, Object> function;

    EqualityOperator(
        final String operator,
        final BiPredicate<Object, Object> function
    ) {
        this.operator = operator;
        this.function = function;
    }

    public boolean test(Object a, Object b) {
        final var test = function.test(a, b);
        log.debug("test() >> \n Operand A: {} \n Equality: {} \n Operand B: {} \n Result: {}", a, operator, b, test);
        return test;
    }


    /**
     * Matches the text case-insensitively against each operator, so "not in" parses to NOT_IN. A
     * null or unknown text throws SyntaxAnalyzeException.
     */
    @JsonCreator(mode = JsonCreator.Mode.DELEGATING)
    public static EqualityOperator as(@JsonProperty("equality") String equality) {

        for (EqualityOperator equalityOperator : EqualityOperator.values()) {
            if (equalityOperator.operator.equalsIgnoreCase(equality)) {
                return equalityOperator;
            }
        }

        throw new SyntaxAnalyzeException("Can't parse enum! '" + equality + "' is not operator!");
    }

    /**
     * <p>
     * NOT LIST function
     * </p>
     *
     * @param a a {@link java.lang.Object} object.
     * @param b a {@link java.lang.Object} object.
     * @return true if a is not a list
     */
    private static boolean notList(Object a, Object b) {
        return !EqualityOperator.isList(a, b);
    }

    /**
     * <p>
     * LIST function
     * </p>
     *
     * @param a a {@link java.lang.Object} object.
     * @param b a {@link java.lang.Object} object.
     * @return true if a is a list
     */
    private static boolean isList(Object a, Object b) {
        return a instanceof List<?>;
    }
    /**
     * Only operand A is checked. B is ignored here and in NOT_NULL, IS_LIST and NOT_LIST.
     */
    private static boolean isNull(Object a, Object b) {
        return Objects.isNull(a);
    }

    private static boolean notNull(Object a, Object b) {
        return Objects.nonNull(a);
    }

    /**
     * <p>
     * equalFunc: a equals b, false when a is null
     * </p>
     *
     * @param a a {@link java.lang.Object} object.
     * @param b a {@link java.lang.Object} object.
     * @return a {@link java.lang.Boolean} object.
     */
    private static Boolean equalFunc(Object a, Object b) {

        // A null A gives false even when B is also null, so EQUAL(null, null) is false and
        // NOT_EQUAL(null, null) is true.
        if (Objects.isNull(a)) {
            return false;
        }

        // This uses A's equals, so boxed values of different types differ: Integer 1 and Long 1
        // are not equal here, whereas >= and <= compare them by value.
        return a.equals(b);
    }

    /**
     * <p>
     * notEqual merge !(equalFunc)
     * </p>
     *
     * @param a a {@link java.lang.Object} object.
     * @param b a {@link java.lang.Object} object.
     * @return a {@link java.lang.Boolean} object.
     */
    private static Boolean notEqual(Object a, Object b) {
        return !EqualityOperator.equalFunc(a, b);
    }

    /**
     * <p>
     * in contains
     * </p>
     *
     * @param a a {@link java.lang.Object} object.
     * @param b a {@link java.lang.Object} object.
     * @return a {@link java.lang.Boolean} object.
     */
    private static Boolean in(Object a, Object b) {
        if (EqualityOperator.inputIsNull(a, b) || a.equals(b)) {
            return false;
        }
        // When A is a list, B is looked up in A. Otherwise B must be the list. If neither operand
        // is a list, the result is false.
        if (a instanceof List) {
            return ((List<?>) a).contains(b);
        } else if (b instanceof List) {
            return ((List<?>) b).contains(a);
        }
        return false;
    }

    /**
     * <p>
     * notIn not contains
     * </p>
     *
     * @param a a {@link java.lang.Object} object.
     * @param b a {@link java.lang.Object} object.
     * @return a {@link java.lang.Boolean} object.
     */
    private static Boolean notIn(Object a, Object b) {
        // A null operand gives true, the opposite of IN's false for the same input.
        if (EqualityOperator.inputIsNull(a, b) || a.equals(b)) {
            return true;
        }


        return !EqualityOperator.in(a, b);

    }

    /**
     * <p>
     * greaterThan
     * </p>
     *
     * @param a a {@link java.lang.Object} object.
     * @param b a {@link java.lang.Object} object.
     * @return a {@link java.lang.Boolean} object.
     */
    private static Boolean greaterThan(Object a, Object b) {

        // Both operands must be Number instances, so numeric strings such as "5" give false.
        if (EqualityOperator.inputIsNull(a, b) || !EqualityOperator.inputIsNumber(a, b)) {
            return false;
        }

        // Going through toString lets mixed types compare by value: Integer 2 against Double 1.5
        // gives 2 > 1.5. A Double NaN or infinity has no BigDecimal form and throws
        // NumberFormatException.
        final BigDecimal decA = new BigDecimal(a.toString());
        final BigDecimal decB = new BigDecimal(b.toString());

        return EqualityOperator.inputIsNumber(a, b) && decA.compareTo(decB) > 0;
    }

    /**
     * <p>
     * greaterThanOrEqual
     * </p>
     *
     * @param a a {@link java.lang.Object} object.
     * @param b a {@link java.lang.Object} object.
     * @return a {@link java.lang.Boolean} object.
     */
    private static Boolean greaterThanOrEqual(Object a, Object b) {

        if (EqualityOperator.inputIsNull(a, b) || !EqualityOperator.inputIsNumber(a, b)) {
            return false;
        }

        final BigDecimal decA = new BigDecimal(a.toString());
        final BigDecimal decB = new BigDecimal(b.toString());

        return EqualityOperator.inputIsNumber(a, b) && decA.compareTo(decB) >= 0;
    }

    /**
     * <p>
     * lessThan !(greaterThanOrEqual)
     * </p>
     *
     * @param a a {@link java.lang.Object} object.
     * @param b a {@link java.lang.Object} object.
     * @return a {@link java.lang.Boolean} object.
     */
    private static Boolean lessThan(Object a, Object b) {

        if (EqualityOperator.inputIsNull(a, b)) {
            return false;
        }

        // With both operands non-null numbers, greaterThanOrEqual returns the plain comparison, so
        // its negation is a strict less-than. 1 against 2 gives true; 2 against 2 gives false.
        return EqualityOperator.inputIsNumber(a, b) && !EqualityOperator.greaterThanOrEqual(a, b);
    }

    /**
     * <p>
     * lessThanOrEqual
     * </p>
     *
     * @param a a {@link java.lang.Object} object.
     * @param b a {@link java.lang.Object} object.
     * @return a {@link java.lang.Boolean} object.
     */
    private static Boolean lessThanOrEqual(Object a, Object b) {
        if (EqualityOperator.inputIsNull(a, b) || !EqualityOperator.inputIsNumber(a, b)) {
            return false;
        }

        final BigDecimal decA = new BigDecimal(a.toString());
        final BigDecimal decB = new BigDecimal(b.toString());

        return EqualityOperator.inputIsNumber(a, b) && decA.compareTo(decB) <= 0;
    }

    /**
     * <p>
     * like: text of b contains text of a
     * </p>
     *
     * @param a a {@link java.lang.Object} object.
     * @param b a {@link java.lang.Object} object.
     * @return a {@link java.lang.Boolean} object.
     */
    private static Boolean like(Object a, Object b) {

        if (EqualityOperator.inputIsNull(a, b)) {
            return false;
        }

        // This is a plain substring match with B as the text and A as the fragment. It is
        // case-sensitive and has no wildcards: A "bc" with B "abcd" gives true.
        return b.toString().contains(a.toString());
    }

    /**
     * <p>
     * notLike !(like)
     * </p>
     *
     * @param a a {@link java.lang.Object} object.
     * @param b a {@link java.lang.Object} object.
     * @return a {@link java.lang.Boolean} object.
     */
    private static Boolean notLike(Object a, Object b) {

        // A null operand gives false here, as it does in LIKE, so NOT LIKE is not the negation of
        // LIKE for nulls.
        if (EqualityOperator.inputIsNull(a, b)) {
            return false;
        }

        return !b.toString().contains(a.toString());
    }

    /**
     * <p>
     * check null param in
     * </p>
     *
     * @param a a {@link java.lang.Object} object.
     * @param b a {@link java.lang.Object} object.
     * @return true if either parameter is null
     */
    private static boolean inputIsNull(Object a, Object b) {
        return Objects.isNull(a) || Objects.isNull(b);
    }

    /**
     * <p>
     * check is number parameter
     * </p>
     *
     * @param a a {@link java.lang.Object} object.
     * @param b a {@link java.lang.Object} object.
     * @return true if both parameters are numbers
     */
    private static boolean inputIsNumber(Object a, Object b) {
        return a instanceof Number && b instanceof Number;
    }
}
