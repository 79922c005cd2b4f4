package com.ralnoro.commons.expr;

import edu.umd.cs.findbugs.annotations.NonNull;

/**
 * One key of a sortBy parameter: a name and its direction.
 */
public class SortKey {

    private final Name name;
    private final boolean ascending;

    public SortKey(@NonNull final Name name, final boolean ascending) {
        this.name = name;
        this.ascending = ascending;
    }

    public @NonNull Name getName() {
        return name;
    }

    public boolean isAscending() {
        return ascending;
    }

    /** For example {@code name:descending}. */
    @Override
    public String toString() {
        return name.getText() + (ascending ? ":ascending" : ":descending");
    }
}
