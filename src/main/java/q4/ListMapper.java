/*
 * Input and result share the type T, so a mapper cannot change the type.
 */
package q4;

/**
 * Turns a list into another one, for example a filtered copy.
 */
public interface ListMapper<T> {
    T map(T input);
}
