package com.ralnoro.commons.expr;

import edu.umd.cs.findbugs.annotations.NonNull;

import java.io.Serializable;

/**
 * A node of a filter expression: a literal, a name or a function call.
 */
public interface Expression extends Serializable {

    /**
     * Hands this expression to the visitor method for its kind.
     *
     * @return what the visitor returns
     */
    Expression accept(@NonNull ExpressionVisitor visitor);

    /**
     * Appends the text form of this expression.
     *
     * @return the builder given
     */
    StringBuilder toString(StringBuilder s);
}
