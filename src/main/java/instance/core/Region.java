/*
 * Value type for a numeric region code, with named constants and a mapping to a two-letter country
 * code.
 */
package instance.core;

import java.util.Arrays;

public final class Region {
    public static final Region UNSPECIFIED = new Region(0);
    public static final Region CHINA = new Region(1);
    public static final Region GERMANY = new Region(2);
    public static final Region RUSSIA = new Region(3);
    public static final Region SINGAPORE = new Region(4);
    public final int code;

    public Region(int code) {
        this.code = code;
    }

    public final int hash(Object... values) {
        return Arrays.hashCode(values);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // The exact class check means equality rests only on code, so new Region(1) equals CHINA.
        if (o == null || Region.class != o.getClass()) {
            return false;
        }
        return this.code == ((Region) o).code;
    }

    public String getCountryCode() {
        // The nested ternary maps 1 to CN, 2 to DE, 3 to RU and 4 to SG; 0 and every other code
        // give UNKNOWN.
        return code != 1 ? code != 2 ? code != 3 ? code != 4 ? "UNKNOWN" : "SG" : "RU" : "DE" : "CN";
    }

    @Override
    public int hashCode() {
        // Arrays.hashCode over one boxed int gives 31 + code, for example 33 for code 2, which
        // keeps it consistent with equals.
        return hash(Integer.valueOf(this.code));
    }
}
