/*
 * Collects ParseError objects in insertion order and exposes them as read-only lists or as one
 * delimited string. handleError appends, the query methods read whatever is currently held, and
 * clear empties the list so the handler can be reused. errors() wraps the live list, so a view
 * taken earlier shows later additions and clears.
 */
package com.ralnoro.commons.antlr;

import edu.umd.cs.findbugs.annotations.NonNull;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * Strategy object for handling errors during recognition with certain Antlr
 * error-reporting methods.
 */
public class ErrorHandler {

    private final LinkedList<ParseError> errors = new LinkedList<ParseError>();

    public void handleError(@NonNull final ParseError error) {
        errors.add(error);
    }

    public boolean hasErrors() {
        return errors.size() > 0;
    }

    public List<ParseError> errors() {
        return Util.unmodifiableList(errors);
    }

    public List<String> messages() {
        // Copies each message into a new list, so unlike errors() the result is a snapshot.
        ArrayList<String> messages = new ArrayList<String>(errors.size());
        for (ParseError err : errors) {
            messages.add(err.message);
        }
        return Util.unmodifiableList(messages);
    }

    public void clear() {
       errors.clear();
    }

    @Override
    /** Tostring with a comma(and space) separating the String-version of each
     * error.
     */
    public String toString() {
        return toString(", ");
    }

    public String toString(final String delimiter) {
        // Needed because the loop below calls next() before checking hasNext(), which would throw
        // on an empty list.
        if(errors.isEmpty()) return "";

        final StringBuilder sb = new StringBuilder();
        final Iterator<ParseError> itr = errors.iterator();
        // Appends the delimiter only between elements, e.g. errors A and B with ", " give "A, B".
        while(true) {
            sb.append(itr.next());
            if(!itr.hasNext()) break;
            sb.append(delimiter);
        }
        return sb.toString();
    }

}
