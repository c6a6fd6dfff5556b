/*
 * Maps each of three hit policies to a display string; Jackson builds a constant from a plain JSON
 * string through the delegating factory, which matches the text against those strings and raises a
 * syntax error when none fits.
 */
package sx.microservices.dsl.generator.semantic;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import sx.microservices.dsl.exception.SyntaxAnalyzeException;

public enum HitPolicy {
    UNIQUE("Unique"),
    FIRST("First"),
    COLLECT("Collect");

    private final String policy;

    @JsonCreator(mode = JsonCreator.Mode.DELEGATING)
    public static HitPolicy as(@JsonProperty("policy") String policy) {
        for (final HitPolicy hitPolicy : HitPolicy.values()) {
            // Case is ignored, so "first" and "FIRST" both give FIRST; a null input matches
            // nothing and reaches the throw.
            if (hitPolicy.policy.equalsIgnoreCase(policy)) {
                return hitPolicy;
            }
        }
        throw new SyntaxAnalyzeException("Can't parse enum! '" + policy + "' is not hit policy!");
    }

    HitPolicy(final String policy) {
        this.policy = policy;
    }

    public String getPolicy() {
        return policy;
    }
}
