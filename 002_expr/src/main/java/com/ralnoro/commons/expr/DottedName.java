package com.ralnoro.commons.expr;

import com.ralnoro.commons.lang.NullArgumentException;

import edu.umd.cs.findbugs.annotations.NonNull;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Represents a dotted name (e.g. <code>a.b.c</code>), possibly containing only
 * one {@link SimpleName}: a list of {@link SimpleName}s separated by a single
 * period.
 * <br>
 * <br>
 */
public class DottedName extends Name {

	private static final long serialVersionUID = 1L;

	/**
	 * Orders by segment count first, so x.y sorts before a.b.c, then segment by segment ignoring
	 * case. It returns 0 for A.b and a.B, which equals treats as different.
	 */
	public static final Comparator<DottedName> CASE_INSENSITIVE_COMPARATOR = new Comparator<DottedName>() {

		@Override
		public int compare(final DottedName dn1, final DottedName dn2) {
			final ArrayList<SimpleName> names1 = dn1.names;
			final ArrayList<SimpleName> names2 = dn2.names;
			final int len1 = names1.size();
			final int len2 = names2.size();

			if (len1 != len2)
				return len1 < len2 ? -1 : 1;

			for (int i = 0; i < len1; ++i) {
				final String n1 = names1.get(i).getText();
				final String n2 = names2.get(i).getText();
				final int x = n1.compareToIgnoreCase(n2);
				if (x != 0)
					return x;
			}
			return 0;
		}
	};

	/**
	 * Instantiate a {@link DottedName} object. A dotted name contains a list of
	 * {@link SimpleName}s.
	 */
	public DottedName(final @NonNull SimpleName name) {
		// The base text holds only the first segment, and getText rebuilds the full dotted text.
		// The names list is ready once super returns, and nothing removes entries, so size is at
		// least one from here on.
		super(name.getText());
		names.add(name);
	}

	@Override
	public Expression accept(final @NonNull ExpressionVisitor visitor) {
		return visitor.visitDottedName(this);
	}

	/**
	 * Add the given simple name to this dotted name.
	 * 
	 * @param name
	 * @return this {@link DottedName} so that one can chain adds.
	 */
	public DottedName add(final @NonNull SimpleName name) {
		NullArgumentException.throwIfNull(name, "name");
		names.add(name);
		return this;
	}

	@Override
	public @NonNull DottedName asDottedName() {
		return this;
	}

	public DottedName butFirst() {
		// Since size is never below one, only the single-name case needs rejecting. Example: a.b.c
		// gives b.c.
		if (this.names.size() == 1)
			throw new UnsupportedOperationException("butFirst not allowed on DottedName with size() == 1");
		DottedName newName = new DottedName(this.names.get(1));
		for (int n = 2; n < this.names.size(); n++) {
			newName.add(this.names.get(n));
		}
		return newName;
	}

	public DottedName butLast() {
		// Example: a.b.c gives a.b.
		if (this.size() == 1)
			throw new UnsupportedOperationException("butLast not allowed on DottedName with size() == 1");
		DottedName newName = new DottedName(this.names.get(0));
		for (int n = 1; n < this.names.size() - 1; n++) {
			newName.add(this.names.get(n));
		}
		return newName;
	}

	public boolean endsWith(final @NonNull DottedName name) {
		// Example: a.b.c ends with b.c (delta 1) and with itself, but not with x.a.b.c (negative
		// delta). Segments compare case-sensitively.
		final int delta = size() - name.size();
		if (delta < 0)
			return false;
		final List<SimpleName> sublist = names.subList(delta, names.size());
		return sublist.equals(name.names);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	@Override
	public boolean equals(final Object obj) {
		if (!(obj instanceof DottedName))
			return false;
		final DottedName other = (DottedName) obj;
		if (this.names.size() != other.names.size())
			return false;
		for (int i = size() - 1; i >= 0; --i)
			if (!this.names.get(i).equals(other.names.get(i)))
				return false;
		return true;
	}

	@Override
	public @NonNull SimpleName first() {
		return names.get(0);
	}

	@Override
	public @NonNull SimpleName last() {
		return names.get(names.size() - 1);
	}

	public @NonNull SimpleName get(final int i) {
		return names.get(i);
	}

	/**
	 * @return a read-only view of the names in this {@link DottedName} as a
	 *         List.
	 */
	public @NonNull List<SimpleName> getNames() {
		return Collections.unmodifiableList(names);
	}

	@Override
	public @NonNull String getText() {
		// The initial capacity assumes about ten characters per segment.
		StringBuilder b = toString(new StringBuilder(names.size() * 10));
		return b.toString();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Object#hashCode()
	 */
	@Override
	public int hashCode() {
		// Uses the same segments as equals, so equal names hash alike. For a single segment a, the
		// result is 27 * 17 + hash(a).
		int h = 27;
		for (int i = size() - 1; i >= 0; --i) {
			h = h * 17 + this.names.get(i).hashCode();
		}

		return h;
	}

	@Override
	public int size() {
		return names.size();
	}

	@Override
	public @NonNull StringBuilder toString(StringBuilder s) {
		if (s == null) {
			s = new StringBuilder();
		}
		// Segments are joined by periods and never quoted, unlike a string literal.
		String delim = "";
		for (final Name name : names) {
			s.append(delim).append(name.getText());
			delim = ".";
		}
		return s;
	}

	/**
	 * Maintains the set of simple names that comprise this dotted name.
	 */
	private final ArrayList<SimpleName> names = new ArrayList<SimpleName>();

}
