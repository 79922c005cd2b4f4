/*
 * Tests of the expression model, built directly without the parser: text forms, equality and
 * ordering, visitor dispatch through accept, the missing-value literals, and date and time parsing
 * through Timestamp.
 */
package com.ralnoro.commons.expr;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralnoro.commons.lang.EmptyStringException;
import com.ralnoro.commons.lang.NullArgumentException;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.junit.jupiter.api.Test;

class ExpressionModelTest {

    @Test
    void expressionsPrintTheirTextForms() {
        // Calls print as name(args) with no spaces; a string holding only single quotes prints
        // double-quoted, while one holding both kinds prints single-quoted with its single quotes
        // doubled.
        Expression f = new Function("and",
                new Function("eq", new SimpleName("name"), new StringExpression("it's")),
                new Function("gt", new DottedName(new SimpleName("a")).add(new SimpleName("b")), new NumberExpression("10")),
                new Function("in", new SimpleName("x"), new StringExpression("say \"it's\""), BooleanExpression.valueOf(true)),
                new Function("now"));
        assertEquals("and(eq(name,\"it's\"),gt(a.b,10),in(x,'say \"it''s\"',true),now())", f.toString());
        // The exponent form is read as a floating value, so "1e3" prints as 1000.0.
        assertEquals("1000.0", new NumberExpression("1e3").toString());
        // toString(StringBuilder) appends to what the builder already holds, so the empty string's
        // '' follows "x=".
        assertEquals("x=''", StringExpression.NULL().toString(new StringBuilder("x=")).toString());
    }

    @Test
    void equalityFollowsTheRulesOfEachKind() {
        // Numbers compare by value and form: 1L equals "1" and hashes alike, but "1" and "1.0"
        // differ; function names compare with case.
        assertEquals(new Function("f", new NumberExpression(1L)), new Function("f", new NumberExpression("1")));
        assertNotEquals(new Function("f", new NumberExpression(1L)), new Function("F", new NumberExpression(1L)));
        assertNotEquals(new NumberExpression("1"), new NumberExpression("1.0"));
        assertEquals(new Function("f", new NumberExpression(1L)).hashCode(), new Function("f", new NumberExpression("1")).hashCode());

        DottedName abc = new DottedName(new SimpleName("a")).add(new SimpleName("b")).add(new SimpleName("c"));
        // butFirst and butLast drop the first or the last part; the comparator ignores case and
        // ranks b.c below a.b.c even though b follows a.
        assertEquals("b.c", abc.butFirst().toString());
        assertEquals("a.b", abc.butLast().toString());
        assertTrue(abc.endsWith(abc.butFirst()));
        assertEquals(0, DottedName.CASE_INSENSITIVE_COMPARATOR.compare(abc, new DottedName(new SimpleName("A")).add(new SimpleName("B")).add(new SimpleName("C"))));
        assertTrue(DottedName.CASE_INSENSITIVE_COMPARATOR.compare(abc.butFirst(), abc) < 0);
        // asDottedName gives a one-part name, and butFirst on a single part throws.
        assertThrows(UnsupportedOperationException.class, () -> new SimpleName("a").asDottedName().butFirst());
        assertNotEquals(new SimpleName("a"), new StringExpression("a"));

        @SuppressWarnings("deprecation")
        BooleanExpression other = new BooleanExpression(true);
        // The deprecated constructor makes a separate instance that still equals TRUE(), while
        // valueOf hands back the shared FALSE().
        assertEquals(BooleanExpression.TRUE(), other);
        assertSame(BooleanExpression.FALSE(), BooleanExpression.valueOf(false));
        // The cast picks the SimpleName constructor, which rejects null.
        assertThrows(NullArgumentException.class, () -> new Function((SimpleName) null));
    }

    @Test
    void acceptCallsTheVisitorMethodOfEachKind() {
        List<String> calls = new ArrayList<>();
        // The proxy answers every visitor method by recording its name and returning its argument,
        // so accept must pass back whatever the visitor returns.
        ExpressionVisitor visitor = (ExpressionVisitor) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {ExpressionVisitor.class}, (proxy, method, args) -> {
                    calls.add(method.getName());
                    return args[0];
                });
        Expression[] all = {BooleanExpression.TRUE(), new DateExpression("2024-02-29"),
                new DateTimeExpression("2024-02-29T10:11:12"), new SimpleName("a").asDottedName(),
                new Function("f"), new NumberExpression(2L), MissingLiteral.A, new SimpleName("a"),
                new StringExpression("s"), new TimeExpression("10:11:12")};
        for (Expression e : all) {
            assertSame(e, e.accept(visitor));
        }
        // visitNumber is listed twice because the missing literal A dispatches as a number.
        assertEquals(List.of("visitBoolean", "visitDate", "visitDateTime", "visitDottedName", "visitFunction",
                "visitNumber", "visitNumber", "visitSimpleName", "visitString", "visitTime"), calls);
    }

    @Test
    void missingLiteralsAreDistinctNaNs() {
        // from accepts the letter with or without its dot and in either case; "." and "._" give
        // Dot and Underscore.
        assertSame(MissingLiteral.D, MissingLiteral.from(".d"));
        assertSame(MissingLiteral.D, MissingLiteral.from("D"));
        assertSame(MissingLiteral.Dot, MissingLiteral.from("."));
        assertSame(MissingLiteral.Underscore, MissingLiteral.from("._"));
        assertEquals(".Z", MissingLiteral.Z.toString());
        assertNotEquals(MissingLiteral.A, MissingLiteral.B);
        // Each missing literal is a NaN, yet it equals neither another literal nor a
        // NumberExpression holding the same value.
        assertNotEquals(MissingLiteral.A, new NumberExpression(MissingLiteral.A.getValue()));
        assertTrue(Double.isNaN(MissingLiteral.A.getValue().doubleValue()));
        assertEquals(0xFFFFFF0000000000L, SASMissingValue.Underscore.toRawLongBits());
        assertEquals(0xFFFFE40000000000L, Double.doubleToRawLongBits(SASMissingValue.Z.nan()));
        // Blank text counts as empty and throws EmptyStringException.
        assertThrows(EmptyStringException.class, () -> MissingLiteral.from(" "));
    }

    @Test
    void dateAndTimeExpressionsGoThroughTimestamp() {
        DateExpression date = new DateExpression("2024-02-29");
        assertEquals(new DateTime(2024, 2, 29, 0, 0, DateTimeZone.UTC).getMillis(), date.getDateTime().getMillis());
        assertEquals("2024-02-29", date.toString());
        assertEquals("10:11:12", new TimeExpression("10:11:12").toString());
        // The +02:00 offset is applied, so 10:11:12 there is 08:11:12 UTC.
        assertEquals(new DateTime(2024, 2, 29, 8, 11, 12, DateTimeZone.UTC).getMillis(),
                new DateTimeExpression("2024-02-29T10:11:12+02:00").getDateTime().getMillis());
        // 2023 is not a leap year and hour 25 does not exist, so Timestamp's parsing rejects these
        // with IllegalArgumentException.
        assertThrows(IllegalArgumentException.class, () -> new DateExpression("2023-02-29"));
        assertThrows(IllegalArgumentException.class, () -> new TimeExpression("25:00:00"));
        assertThrows(IllegalArgumentException.class, () -> new DateTimeExpression("yesterday"));
        assertThrows(NullArgumentException.class, () -> new DateExpression((String) null));
    }
}
