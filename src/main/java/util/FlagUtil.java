/*
 * Tests bits in an int: every bit of flag must be set, so flags 6 has flag 2 but not flag 3.
 */
package util;

/**
 * Bit flags kept in one int.
 */
public class FlagUtil {
    public static boolean hasFlag(int flags, int flag) {
        return (flags & flag) == flag;
    }
}
