package com.ralnoro.commons.expr;

public enum SASMissingValue {

	/**
	 * Declaration order matters: the ordinal sets the NaN bit pattern, so reordering changes every
	 * value.
	 */
	Underscore("._"),
	Dot("."),
	A,
	B,
	C,
	D,
	E,
	F,
	G,
	H,
	I,
	J,
	K,
	L,
	M,
	N,
	O,
	P,
	Q,
	R,
	S,
	T,
	U,
	V,
	W,
	X,
	Y,
	Z;

	private final String stringVal;
	private SASMissingValue(){
        this(null);
    }
    private SASMissingValue(String s) {
       // Letters default to a dot plus the constant name, e.g. A gives ".A".
       stringVal = (s!=null)? s : "."+name();
    }
	
    /**
     * @return The NaN value that represents this SAS missing value
     */
    public double nan() {
        return Double.longBitsToDouble(toRawLongBits());
    }
    
    public long toRawLongBits() {
        /* The top 24 bits are set (sign, all exponent bits and the top mantissa bits),
         * then lowered by the ordinal so each missing value gets a distinct NaN pattern.
         */
        long bits = 0x0000000000FFFFFFL;
        // Example: Underscore (ordinal 0) gives 0xFFFFFF0000000000, Dot gives 0xFFFFFE0000000000,
        // and Z (ordinal 27) gives 0xFFFFE40000000000.
        bits -= this.ordinal();
        bits <<= 40;
        return bits;
    }
    
	/**
	 *  @return The SAS-compliant string representation of a missing value, e.g. ".A" or ".D"
	 */
	@Override
	public String toString() {
		return stringVal;
	}
	
}
