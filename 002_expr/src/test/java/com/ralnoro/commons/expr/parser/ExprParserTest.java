/*
 * Tests ExprParser from text to result: filter calls and names, each literal form, sortBy keys,
 * and syntax errors, which are collected in the parser's ErrorHandler and, for parse(), thrown as
 * a ParseException carrying the same messages.
 */
package com.ralnoro.commons.expr.parser;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralnoro.commons.antlr.ParseException;
import com.ralnoro.commons.expr.BooleanExpression;
import com.ralnoro.commons.expr.DateExpression;
import com.ralnoro.commons.expr.DateTimeExpression;
import com.ralnoro.commons.expr.DottedName;
import com.ralnoro.commons.expr.Expression;
import com.ralnoro.commons.expr.Function;
import com.ralnoro.commons.expr.MissingLiteral;
import com.ralnoro.commons.expr.NumberExpression;
import com.ralnoro.commons.expr.SimpleName;
import com.ralnoro.commons.expr.SortKey;
import com.ralnoro.commons.expr.StringExpression;
import com.ralnoro.commons.expr.TimeExpression;

import java.util.List;

import org.junit.jupiter.api.Test;

class ExprParserTest {

    private static Expression parse(String text) throws Exception {
        return ExprParser.from(text).parse();
    }

    @Test
    void parsesFilterExpressions() throws Exception {
        // Whitespace between tokens is dropped and names keep their case; the double-quoted "2"
        // prints single-quoted, since the printed quotes depend on the content rather than on the
        // source.
        Function f = (Function) parse(" and( eq(Name,'x'), GT(a.B.c, 10), in(id,'1',\"2\"), now() ) ");
        assertEquals("and(eq(Name,'x'),GT(a.B.c,10),in(id,'1','2'),now())", f.toString());
        assertInstanceOf(SimpleName.class, ((Function) f.getArguments().get(0)).getArguments().get(0));
        // A bare name parses to a SimpleName and a dotted one to a DottedName, here of three
        // parts.
        assertInstanceOf(DottedName.class, ((Function) f.getArguments().get(1)).getArguments().get(0));
        assertEquals(3, ((DottedName) ((Function) f.getArguments().get(1)).getArguments().get(0)).size());
    }

    @Test
    void parsesEveryKindOfLiteral() throws Exception {
        // Doubled quotes inside either kind of string are undone; 1E3 comes back as the double
        // 1000.0; boolean words match in any case; dotted forms give missing literals; and a d, T
        // or Dt suffix after a quoted string, in any case, gives a date, a time or a date-time.
        Function f = (Function) parse("f('it''s',\"say \"\"hi\"\"\",12,-3,1.5,.5,1E3,TRUE,false,.,._,.a,.Z,"
                + "'2024-02-29'd,'10:11:12'T,'2024-02-29T10:11:12Z'Dt)");
        List<Expression> a = f.getArguments();
        assertEquals(new StringExpression("it's"), a.get(0));
        assertEquals(new StringExpression("say \"hi\""), a.get(1));
        assertEquals(new NumberExpression(12L), a.get(2));
        assertEquals(new NumberExpression(-3L), a.get(3));
        assertEquals(new NumberExpression(1.5), a.get(4));
        assertEquals(new NumberExpression(0.5), a.get(5));
        assertEquals(new NumberExpression(1000.0), a.get(6));
        assertSame(BooleanExpression.TRUE(), a.get(7));
        assertSame(BooleanExpression.FALSE(), a.get(8));
        assertSame(MissingLiteral.Dot, a.get(9));
        assertSame(MissingLiteral.Underscore, a.get(10));
        assertSame(MissingLiteral.A, a.get(11));
        assertSame(MissingLiteral.Z, a.get(12));
        assertEquals("2024-02-29", ((DateExpression) a.get(13)).toString());
        assertEquals("10:11:12", ((TimeExpression) a.get(14)).toString());
        // The Z offset is UTC, so the hour stays 10.
        assertEquals(10, ((DateTimeExpression) a.get(15)).getDateTime().getHourOfDay());
    }

    @Test
    void parsesSortKeys() throws Exception {
        // Keys are comma-separated with optional spaces; the direction word matches in any case,
        // and ascending is assumed when it is left out.
        ExprParser parser = ExprParser.from("name:DESCENDING, created ,a.b:ascending");
        List<SortKey> keys = parser.parseSortKeys();
        assertFalse(parser.getErrorHandler().hasErrors());
        assertEquals("[name:descending, created:ascending, a.b:ascending]", keys.toString());
        assertFalse(keys.get(0).isAscending());
        assertInstanceOf(DottedName.class, keys.get(2).getName());
    }

    @Test
    void reportsErrorsIntoTheHandlerAndThrows() throws Exception {
        // An unclosed call, an illegal character, a trailing token and an unterminated string each
        // make parse() throw.
        for (String bad : new String[] {"eq(a,1", "eq(a,#1)", "eq(a,1) b", "'open"}) {
            ExprParser parser = ExprParser.from(bad);
            ParseException e = assertThrows(ParseException.class, parser::parse, bad);
            assertTrue(parser.getErrorHandler().hasErrors(), bad);
            assertEquals(parser.getErrorHandler().messages(), e.messages(), bad);
        }
        // parseSortKeys records the bad direction rather than throwing; the error sits at column
        // 5, where upward begins after the five characters of "name:".
        ExprParser parser = ExprParser.from("name:upward");
        parser.parseSortKeys();
        assertTrue(parser.getErrorHandler().hasErrors());
        assertTrue(parser.getErrorHandler().toString().startsWith("line 1:5 "), parser.getErrorHandler().toString());
    }
}
