/*
 * Filter expressions and sortBy keys.
 * The lexer reads a lowercase-normalizing stream, so keywords match in any case while token
 * text keeps the case it was written in.
 */
grammar Expr;

tokens {
    DATE;
    TIME;
    DATETIME;
}

@header {
package com.ralnoro.commons.expr.parser;

import com.ralnoro.commons.antlr.CaseNormalizingStream;
import com.ralnoro.commons.antlr.ErrorHandler;
import com.ralnoro.commons.antlr.ParseError;
import com.ralnoro.commons.antlr.ParseException;
import com.ralnoro.commons.antlr.Util;
import com.ralnoro.commons.expr.BooleanExpression;
import com.ralnoro.commons.expr.DateExpression;
import com.ralnoro.commons.expr.DateTimeExpression;
import com.ralnoro.commons.expr.DottedName;
import com.ralnoro.commons.expr.Expression;
import com.ralnoro.commons.expr.Function;
import com.ralnoro.commons.expr.MissingLiteral;
import com.ralnoro.commons.expr.Name;
import com.ralnoro.commons.expr.NumberExpression;
import com.ralnoro.commons.expr.SimpleName;
import com.ralnoro.commons.expr.SortKey;
import com.ralnoro.commons.expr.StringExpression;
import com.ralnoro.commons.expr.TimeExpression;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
}

@lexer::header {
package com.ralnoro.commons.expr.parser;

import com.ralnoro.commons.antlr.ErrorHandler;
import com.ralnoro.commons.antlr.ParseError;
}

@lexer::members {
    private ErrorHandler errorHandler = new ErrorHandler();

    void setErrorHandler(ErrorHandler errorHandler) {
        this.errorHandler = errorHandler;
    }

    @Override
    public void displayRecognitionError(String[] tokenNames, RecognitionException e) {
        errorHandler.handleError(new ParseError(getErrorHeader(e), getErrorMessage(e, tokenNames), e));
    }
}

@members {
    private final ErrorHandler errorHandler = new ErrorHandler();

    /** A parser over the text, its lexer reading a lowercase-normalizing stream. */
    public static ExprParser from(String text) throws IOException {
        ExprLexer lexer = new ExprLexer(new CaseNormalizingStream.Lowercase(new ByteArrayInputStream(text.getBytes())));
        ExprParser parser = new ExprParser(new CommonTokenStream(lexer));
        lexer.setErrorHandler(parser.errorHandler);
        return parser;
    }

    /** Lexer and parser report every recognition error here. */
    public ErrorHandler getErrorHandler() {
        return errorHandler;
    }

    @Override
    public void displayRecognitionError(String[] tokenNames, RecognitionException e) {
        errorHandler.handleError(new ParseError(getErrorHeader(e), getErrorMessage(e, tokenNames), e));
    }

    /** One filter expression over the whole input. */
    public Expression parse() throws ParseException {
        Expression e = null;
        try {
            e = filter();
        } catch (RecognitionException re) {
            reportError(re);
        }
        if (errorHandler.hasErrors()) {
            throw new ParseException(errorHandler.messages());
        }
        return e;
    }

    /** Comma-separated sort keys over the whole input; errors stay in the handler. */
    public List<SortKey> parseSortKeys() throws ParseException {
        try {
            return sortKeys();
        } catch (RecognitionException re) {
            reportError(re);
            return new ArrayList<SortKey>();
        }
    }

    private static Name name(String text) {
        String[] parts = text.split("\\.");
        if (parts.length == 1) {
            return new SimpleName(text);
        }
        DottedName dotted = new DottedName(new SimpleName(parts[0]));
        for (int i = 1; i < parts.length; i++) {
            dotted.add(new SimpleName(parts[i]));
        }
        return dotted;
    }

    private static String unquote(String text, int suffixLength) {
        String quoted = text.substring(0, text.length() - suffixLength);
        return Util.removeDoubled(quoted, quoted.substring(0, 1));
    }
}

filter returns [Expression e]
    : x=expr EOF { $e = $x.e; }
    ;

expr returns [Expression e]
    : n=NAME '(' args=arguments ')' { $e = new Function(new SimpleName($n.text), $args.list); }
    | n=NAME { $e = name($n.text); }
    | l=literal { $e = $l.e; }
    ;

arguments returns [List<Expression> list]
@init { $list = new ArrayList<Expression>(); }
    : ( a=expr { $list.add($a.e); } ( ',' b=expr { $list.add($b.e); } )* )?
    ;

literal returns [Expression e]
    : s=STRING { $e = new StringExpression(unquote($s.text, 0)); }
    | d=DATE { $e = new DateExpression(unquote($d.text, 1)); }
    | t=TIME { $e = new TimeExpression(unquote($t.text, 1)); }
    | dt=DATETIME { $e = new DateTimeExpression(unquote($dt.text, 2)); }
    | num=NUMBER { $e = new NumberExpression($num.text); }
    | TRUE { $e = BooleanExpression.TRUE(); }
    | FALSE { $e = BooleanExpression.FALSE(); }
    | m=MISSING { $e = MissingLiteral.from($m.text); }
    ;

sortKeys returns [List<SortKey> list]
@init { $list = new ArrayList<SortKey>(); }
    : a=sortKey { $list.add($a.key); } ( ',' b=sortKey { $list.add($b.key); } )* EOF
    ;

sortKey returns [SortKey key]
@init { boolean ascending = true; }
    : n=NAME ( ':' ( ASCENDING | DESCENDING { ascending = false; } ) )?
      { $key = new SortKey(name($n.text), ascending); }
    ;

TRUE : 'true' ;
FALSE : 'false' ;
ASCENDING : 'ascending' ;
DESCENDING : 'descending' ;

NAME : NAME_PART ( '.' NAME_PART )* ;

STRING
    : QUOTED ( 'd' { $type = DATE; } ( 't' { $type = DATETIME; } )? | 't' { $type = TIME; } )?
    ;

NUMBER
    : '-'? ( DIGIT+ ( '.' DIGIT* )? | '.' DIGIT+ ) ( 'e' ( '+' | '-' )? DIGIT+ )?
    ;

MISSING : '.' ( '_' | 'a'..'z' )? ;

WS : ( ' ' | '\t' | '\r' | '\n' )+ { skip(); } ;

fragment NAME_PART : ( 'a'..'z' | '_' ) ( 'a'..'z' | '_' | DIGIT )* ;

fragment QUOTED
    : '\'' ( ~'\'' | '\'\'' )* '\''
    | '"' ( ~'"' | '""' )* '"'
    ;

fragment DIGIT : '0'..'9' ;
