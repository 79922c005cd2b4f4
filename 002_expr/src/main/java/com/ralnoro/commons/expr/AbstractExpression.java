package com.ralnoro.commons.expr;

/**
 * Base of the expression classes: the text form comes from toString(StringBuilder).
 */
public abstract class AbstractExpression implements Expression {

    private static final long serialVersionUID = 1L;

    @Override
    public String toString() {
        return toString(new StringBuilder()).toString();
    }
}
