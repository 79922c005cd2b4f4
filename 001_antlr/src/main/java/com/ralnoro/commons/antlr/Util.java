package com.ralnoro.commons.antlr;

import edu.umd.cs.findbugs.annotations.NonNull;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * General utility methods.
 */
public class Util {

    /**
     * Returns a read-only view of a list of {@code ? extends T} as a List of
     * T. This is safe because the list can only be accessed in a read-only
     * manner; you can't add to the list so you can't insert non-conforming
     * elements. A null list yields an empty read-only list.
     *
     * @param <T> type of item in list
     * @param list to convert to a decoupled read-only list
     *
     * @return read-only list
     */
    @NonNull
    public static <T> List<T> unmodifiableList(final List<? extends T> list) {
        // A non-null list is wrapped as a view, so later changes to it stay visible.
        if(list == null) return Collections.unmodifiableList(new ArrayList<T>());
        else return Collections.unmodifiableList(list);
    }

    @NonNull
    public static String removeDoubled(@NonNull final String str,
      @NonNull String ch) {
        String str2 = str.trim();
        // Input must trim to at least two characters wrapped in ch; these asserts check that only
        // when run with -ea.
        assert str2.length() > 1;
        assert str2.startsWith(ch) && str2.endsWith(ch);

        str2 = str2.substring(1, str2.length()-1);

        // Collapses escaped doubles, so 'it''s' with ch ' gives it's.
        str2 = str2.replace(ch+ch, ch);

        return str2;
    }

}
