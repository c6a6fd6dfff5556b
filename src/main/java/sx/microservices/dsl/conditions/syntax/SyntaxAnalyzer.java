/*
 * Splits a condition expression on spaces into SyntaxUnit records of the form 'a operator b',
 * chained by AND, OR or XOR. A position counter walks each unit from operand a to the operator to
 * operand b. A logic word, or any token after a full triple, closes the unit. An operator spelled
 * as two words is buffered across two tokens. Units collect in an instance list that analyze()
 * appends to and getSyntaxUnits() returns, so that list is shared by every call on one instance.
 */
package sx.microservices.dsl.conditions.syntax;

import static io.micronaut.core.util.StringUtils.isEmpty;
import static sx.microservices.dsl.util.StringUtil.isNoneEmpty;
import static sx.microservices.dsl.util.StringUtil.split;

import io.micronaut.core.util.StringUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import sx.microservices.dsl.conditions.semantic.EqualityOperator;
import sx.microservices.dsl.exception.SyntaxAnalyzeException;

public class SyntaxAnalyzer {

    private static final String SPACE = " ";
    private static final String SEPARATOR = " ";
    private static final String EMPTY = "";

    /**
     * Holds the trimmed first word of each EqualityOperator spelling that has more than one word.
     * A token that equals one of these in upper case starts a two-token operator.
     */
    private static final Set<String> MULTI_WORD_OPERATORS = Arrays.stream(EqualityOperator.values())
            .map(equalityOperator -> split(equalityOperator.getOperator(), SPACE))
            .filter(array -> array.length > 1)
            .map(array -> array[0])
            .filter(Objects::nonNull)
            .map(String::trim)
            .filter(token -> isNoneEmpty(token))
            .collect(Collectors.toSet());

    private final List<SyntaxUnit> syntaxUnits = new ArrayList<>();

    public List<SyntaxUnit> analyze(String text) {
        String[] tokenArray = split(text, SEPARATOR);
        // A lone token becomes a bare operand unit, with no validation and no logic link.
        if (tokenArray.length == 1) {
            syntaxUnits.add(new SyntaxUnit(tokenArray[0]));
            return syntaxUnits;
        }

        int unitLengthCounter = 0;
        String operatorPart = EMPTY;

        LogicOperand prevLogicOperand = null;
        syntaxUnits.add(new SyntaxUnit());

        for (String s : tokenArray) {
            String value = s.trim();
            if (StringUtils.isEmpty(value))
                continue;

            // This is tested before the position counter, so such a word is taken as the start of
            // an operator wherever it stands.
            if (isEmpty(operatorPart) && MULTI_WORD_OPERATORS.contains(value.toUpperCase())) {
                operatorPart = value;
            } else if (isNoneEmpty(operatorPart)) {
                // The buffered first word and this token make up the full operator, which
                // EqualityOperator.as parses. The counter then points at operand b.
                String operator = operatorPart + SPACE + value;
                syntaxUnits.get(syntaxUnits.size() - 1).setOperator(EqualityOperator.as(operator));
                operatorPart = EMPTY;
                unitLengthCounter++;
            } else {
                if (unitLengthCounter == 0)
                    syntaxUnits.get(syntaxUnits.size() - 1).setA(value);

                // At counter 3 the unit is full, so the next token must be a logic word or
                // LogicOperand.as throws. The closed unit takes the previous link, not this one.
                // For 'x op y AND z op w', the first unit keeps a null link and the second gets
                // AND after the loop.
                if (LogicOperand.isLogicOperand(value) || unitLengthCounter == 3) {
                    closeUnit(prevLogicOperand);
                    prevLogicOperand = LogicOperand.as(value);
                    unitLengthCounter = 0;
                    continue;
                }

                if (unitLengthCounter == 1)
                    syntaxUnits.get(syntaxUnits.size() - 1).setOperator(EqualityOperator.as(value));

                if (unitLengthCounter == 2)
                    syntaxUnits.get(syntaxUnits.size() - 1).setB(value);

                unitLengthCounter++;
            }
        }
        validateLastUnit();
        if (Objects.nonNull(prevLogicOperand) && !syntaxUnits.isEmpty()) {
            syntaxUnits.get(syntaxUnits.size() - 1).setLogicLink(prevLogicOperand);
        }
        if (isNoneEmpty(operatorPart)) {
            throw new SyntaxAnalyzeException("Expression '" + text + "' have wrong format! Such as operator '" + operatorPart + "'");
        }
        return syntaxUnits;
    }

    private void closeUnit(LogicOperand operand) {
        validateLastUnit();
        syntaxUnits.get(syntaxUnits.size() - 1).setLogicLink(operand);
        syntaxUnits.add(new SyntaxUnit());
    }

    private void validateLastUnit() {
        if (syntaxUnits.isEmpty())
            return;

        if (!syntaxUnits.get(syntaxUnits.size() - 1).isValid())
            throw new SyntaxAnalyzeException("Expression " + syntaxUnits.get(syntaxUnits.size() - 1) + " have wrong format!");
    }

    public List<SyntaxUnit> getSyntaxUnits() {
        return syntaxUnits;
    }
}
