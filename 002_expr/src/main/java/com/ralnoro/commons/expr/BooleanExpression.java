package com.ralnoro.commons.expr;

import edu.umd.cs.findbugs.annotations.NonNull;

/**
 * A boolean literal. Because there would be a proliferation of boolean
 * literals, instances are reused. The SINGLETON pattern is used.
 */
public class BooleanExpression extends AbstractExpression {

    /**
     * The deprecated public constructor can create instances besides TRUE and FALSE, so callers
     * should compare with equals rather than ==.
     */
    private static final long serialVersionUID = 1L;

    /** Singleton to indicate a <code>false</code> boolean value. */
    @NonNull
    public static BooleanExpression FALSE() {
        return FALSE;
    }

    /** Singleton to indicate a <code>true</code> boolean value. */
    @NonNull
    public static BooleanExpression TRUE() {
        return TRUE;
    }

    /** Is this literal <code>true</code> or <code>false</code>. */
    private final boolean value;

    /**
     * Create an expression to represent the given <code>value</code>. Note that
     * {@link #TRUE} and {@link #FALSE} serve as singletons and are preferred.
     * 
     * @param b
     *            tells whether this represents <code>true</code> or
     *            <code>false</code> .
     */
    @Deprecated
    public BooleanExpression(final boolean b) {
        this.value = b;
    }

    @Override
    public Expression accept(@NonNull final ExpressionVisitor visitor) {
        return visitor.visitBoolean(this);
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.lang.Object#equals(java.lang.Object)
     */
    @Override
    public boolean equals(final Object obj) {
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        final BooleanExpression other = (BooleanExpression) obj;
        // Equality compares the wrapped value, not identity; the getClass check keeps subclass
        // instances unequal.
        return this.value == other.value;
    }

    /**
     * Tells whether this expression represents the value <code>true</code> (or
     * <code>false</code>).
     * 
     * @return whether this expression represents the value <code>true</code> (or
     *         <code>false</code>).
     */
    public boolean getValue() {
        return this.value;
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.lang.Object#hashCode()
     */
    @Override
    public int hashCode() {
        // Equal values give equal hashes: 1 for true, 0 for false.
        return this.value ? 1 : 0;
    }

    @Override
    public StringBuilder toString(StringBuilder s) {
        if (s == null) {
            s = new StringBuilder();
        }
        // Writes true or false unquoted; a null builder is replaced with a new one.
        return s.append(Boolean.valueOf(value).toString());
    }

    /**
     * These two instances are what TRUE(), FALSE() and valueOf hand out.
     */
    static private final BooleanExpression TRUE = new BooleanExpression(true);

    static private final BooleanExpression FALSE = new BooleanExpression(false);

    /**
     * Get a {@link BooleanExpression} representing the given boolean
     * <code>b</code>.
     * 
     * @param b
     * @return a (possibly reused) {@link BooleanExpression} representing the
     *         given parameter.
     */
    public static Expression valueOf(final boolean b) {
        // Never allocates; every call returns one of the two shared instances.
        return b ? TRUE : FALSE;
    }

}
