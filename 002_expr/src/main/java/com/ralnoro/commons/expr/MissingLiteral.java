/*
 * Models SAS special missing values as a closed set of 28 shared instances, one per
 * SASMissingValue constant. Each instance carries that constant's NaN bit pattern as its numeric
 * value. On construction, each instance registers itself in nameMap under its printed text, such
 * as ".A", and from() turns source text into an instance by looking that text up. Because
 * registration happens in the constructor, nameMap must be initialized before the constants.
 * Java's top-to-bottom static initialization guarantees this only while the map stays declared
 * above them.
 */
package com.ralnoro.commons.expr;

import com.ralnoro.commons.lang.EmptyStringException;
import com.ralnoro.commons.lang.NullArgumentException;

import edu.umd.cs.findbugs.annotations.NonNull;

import java.util.HashMap;

/**
 * Represents a missing value literal. This is distinct from a null.
 * <br><br>
 */
public final class MissingLiteral extends NumberExpression {

	private static final long serialVersionUID = 1L;

	/**
	 * Compares the enum constants rather than the inherited Double values, because Double.equals
	 * works on canonicalized bits and would treat every NaN, and so every missing literal, as
	 * equal.
	 */
	@Override
	public boolean equals(Object obj) {

		if (obj == null)
			return false;

		if (getClass() != obj.getClass())
			return false;

		final MissingLiteral that = (MissingLiteral) obj;

		return this.value == that.value;
	}

	/**
	 * Hashes the enum for the same reason, since the hash of the NaN Double would be identical for
	 * all instances.
	 */
	@Override
	public int hashCode() {
		return value.hashCode();
	}

	/**
	 * Retrieve an instance of MissingLiteral representing a SAS missing value from a string
	 * compliant with SAS missing value syntax.
	 * 
	 * @param text The missing value string, e.g. "A" or ".D"
	 * @return A MissingLiteral instance representing a SAS missing value
	 */
	public static @NonNull @edu.umd.cs.findbugs.annotations.SuppressWarnings(value="DM_CONVERT_CASE", justification="only valid missings are a-z A-Z; toUpper is OK")
	MissingLiteral from(final @NonNull String text) {
		NullArgumentException.throwIfNull(text, "text");
		EmptyStringException.throwIfEmpty(text, "text");
		// Accepts the bare letter or the dotted form. For example, "d" becomes ".D" and ".d"
		// becomes ".D", both resolving to D, while "_" and "._" resolve to Underscore.
		switch (text.length()) {
		case 1:
			// A lone period is handled directly, since prefixing it would give "..", which no
			// instance registers.
			if (text.charAt(0) == '.')
				return Dot;
			final MissingLiteral l = nameMap.get('.' + text.toUpperCase());
			assert l != null : String.format("No such missing value .%c", text.charAt(0));
			return l;
		case 2:
			assert text.charAt(0) == '.';
			final MissingLiteral l2 = nameMap.get(text.toUpperCase());
			assert l2 != null : String.format("No such missing value .%c", text.charAt(1));
			return l2;
		// When assertions are disabled, an unknown letter or a length above 2 yields null instead
		// of failing.
		default:
			assert false : "Missing value literals must be 1 or 2 characters long.";
			return null;
		}
	}
	
	@Override
	public @NonNull Number getValue() {
		return value.nan();
	}

	private MissingLiteral(final @NonNull SASMissingValue val) {
		// Stores the NaN boxed as a Double so NumberExpression code sees a numeric value.
		super(Double.valueOf(val.nan()));
		value =val;
		// Registers under toString(), which appends value.toString(); this only works because
		// value is assigned on the previous line.
		nameMap.put(toString(), this);
	}
	
	public @NonNull SASMissingValue missingValue()
	{
		return value;
	}
	
    /*
     * Maps the text of each missing literal to its instance; must be
     * initialized before the constants below register themselves.
     */
	private static HashMap<String, MissingLiteral> nameMap = new HashMap<>();

	private final SASMissingValue value;
	
	public static final MissingLiteral Underscore = new MissingLiteral(SASMissingValue.Underscore);
    public static final MissingLiteral Dot = new MissingLiteral (SASMissingValue.Dot);
    public static final MissingLiteral A = new MissingLiteral (SASMissingValue.A);
    public static final MissingLiteral B = new MissingLiteral (SASMissingValue.B);
    public static final MissingLiteral C = new MissingLiteral (SASMissingValue.C);
    public static final MissingLiteral D = new MissingLiteral (SASMissingValue.D);
    public static final MissingLiteral E = new MissingLiteral (SASMissingValue.E);
    public static final MissingLiteral F = new MissingLiteral (SASMissingValue.F);
    public static final MissingLiteral G = new MissingLiteral (SASMissingValue.G);
    public static final MissingLiteral H = new MissingLiteral (SASMissingValue.H);
    public static final MissingLiteral I = new MissingLiteral (SASMissingValue.I);
    public static final MissingLiteral J = new MissingLiteral (SASMissingValue.J);
    public static final MissingLiteral K = new MissingLiteral (SASMissingValue.K);
    public static final MissingLiteral L = new MissingLiteral (SASMissingValue.L);
    public static final MissingLiteral M = new MissingLiteral (SASMissingValue.M);
    public static final MissingLiteral N = new MissingLiteral (SASMissingValue.N);
    public static final MissingLiteral O = new MissingLiteral (SASMissingValue.O);
    public static final MissingLiteral P = new MissingLiteral (SASMissingValue.P);
    public static final MissingLiteral Q = new MissingLiteral (SASMissingValue.Q);
    public static final MissingLiteral R = new MissingLiteral (SASMissingValue.R);
    public static final MissingLiteral S = new MissingLiteral (SASMissingValue.S);
    public static final MissingLiteral T = new MissingLiteral (SASMissingValue.T);
    public static final MissingLiteral U = new MissingLiteral (SASMissingValue.U);
    public static final MissingLiteral V = new MissingLiteral (SASMissingValue.V);
    public static final MissingLiteral W = new MissingLiteral (SASMissingValue.W);
    public static final MissingLiteral X = new MissingLiteral (SASMissingValue.X);
    public static final MissingLiteral Y = new MissingLiteral (SASMissingValue.Y);
    public static final MissingLiteral Z = new MissingLiteral (SASMissingValue.Z);
    
	@Override
	public @NonNull StringBuilder toString(StringBuilder s)
	{
		if (s == null) {
			s = new StringBuilder();
		}
		s.append(value.toString());
		return s;
	}

}
