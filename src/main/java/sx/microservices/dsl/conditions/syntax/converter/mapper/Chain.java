/*
 * Holds a parsed mapping path as an ordered list of Element segments, appended in path order, with
 * isLastElement telling a walker when it has reached the final segment. Each Element records how
 * its segment selects data, whether it yields a single item, and the cumulative sub-path up to it.
 */
package sx.microservices.dsl.conditions.syntax.converter.mapper;

import java.util.ArrayList;
import java.util.List;

import lombok.Data;
import lombok.EqualsAndHashCode;

public class Chain {
    private final List<Element> elements = new ArrayList<>();

    public List<Element> getElements() {
        return elements;
    }

    /**
     * The index is zero-based: with three elements, isLastElement(2) is true and isLastElement(3)
     * is false.
     */
    public boolean isLastElement(final int index) {
        return elements.size() == index + 1;
    }

    public void append(String name, String subPath) {
        // Plain segments are stored as non-collection and singleton, with pointer, expression,
        // range and filter name all null.
        elements.add(new Element(name, false, null, null, null, null, true, subPath));
    }

    public void append(Element element) {
        elements.add(element);
    }

    /**
     * One segment of a mapping path: a plain name, or a collection accessed by
     * index pointer, range, filter label or expression.
     */
    @Data
    @EqualsAndHashCode
    public static class Element {
        private final String name;
        private final boolean isCollection;
        private final Integer indexPointer;
        private final String expression;
        private final String range;
        private final String filterName;
        private final boolean singleton;
        private final String subPath; // path up to and including this segment, each segment followed by "."

        /**
         * The Lombok-generated constructor takes the fields in declaration order, which these
         * factories rely on; each sets the collection flag, pointer elements are always singleton,
         * and range elements never are.
         */
        public static Element createElementWithExpression(String name, String expression, boolean singleton, String subPath){
            return new Element(name, true, null, expression, null, null, singleton, subPath);
        }

        public static Element createElementWithRange(String name, String range, String subPath){
            return new Element(name, true, null, null, range, null, false, subPath);
        }

        public static Element createElementWithPointer(String name, int pointer, String subPath){
            return new Element(name, true, pointer, null, null, null, true, subPath);
        }

        public static Element createElementWithFilter(String name, String filterName, boolean singleton, String subPath){
            return new Element(name, true, null, null, null, filterName, singleton, subPath);
        }
    }
}
