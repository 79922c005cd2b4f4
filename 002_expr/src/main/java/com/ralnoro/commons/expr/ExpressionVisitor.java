package com.ralnoro.commons.expr;

/**
 * Visits the kinds of expression; each accept() calls the method for its own class.
 * Callers of the library supply the implementation.
 */
public interface ExpressionVisitor {

    Expression visitBoolean(BooleanExpression expression);

    Expression visitDate(DateExpression expression);

    Expression visitDateTime(DateTimeExpression expression);

    Expression visitDottedName(DottedName expression);

    Expression visitFunction(Function expression);

    Expression visitNumber(NumberExpression expression);

    Expression visitSimpleName(SimpleName expression);

    Expression visitString(StringExpression expression);

    Expression visitTime(TimeExpression expression);
}
