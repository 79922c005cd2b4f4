/*
 * Checks the argument checks in NullArgumentException and EmptyStringException: which inputs they
 * reject, the messages they build with and without a parameter name, and that they let valid
 * values through.
 */
package com.ralnoro.commons.lang;

import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class ArgumentValidationTest {

    @Test
    void throwIfNullRejectsOnlyNull() {
        // The exception keeps the parameter name, and the message puts that name into a fixed
        // sentence.
        NullArgumentException e = assertThrows(NullArgumentException.class,
                () -> NullArgumentException.throwIfNull(null, "name"));
        assertEquals("name", e.getParameterName());
        assertEquals("The argument name was null when a non-null value was required.", e.getMessage());
        // With a null name the message turns generic, and the thrown type is caught as
        // IllegalArgumentException.
        assertEquals("A value was null when a non-null value was required.",
                assertThrows(IllegalArgumentException.class,
                        () -> NullArgumentException.throwIfNull(null, null)).getMessage());
        // Only null is rejected; an empty string passes this check.
        assertDoesNotThrow(() -> NullArgumentException.throwIfNull("", "name"));
    }

    @Test
    void throwIfEmptyRejectsNullEmptyAndBlank() {
        assertTrue(EmptyStringException.isEmpty(null));
        assertTrue(EmptyStringException.isEmpty(""));
        // Whitespace of any kind counts as empty, so spaces, a tab and a newline all do.
        assertTrue(EmptyStringException.isEmpty(" \t\n"));
        // A string with a non-blank character is not empty, even with spaces around it.
        assertFalse(EmptyStringException.isEmpty(" a "));

        EmptyStringException e = assertThrows(EmptyStringException.class,
                () -> EmptyStringException.throwIfEmpty("  ", "text"));
        assertEquals("The string argument text was null or empty when a non-empty string was required.",
                e.getMessage());
        // Built directly with a null name, the exception uses the generic message.
        assertEquals("A string argument was null or empty when a non-empty string was required.",
                new EmptyStringException(null).getMessage());
        assertDoesNotThrow(() -> EmptyStringException.throwIfEmpty("x", "text"));
    }
}
