/*
 * Holds a single public static boxed Integer constant, set to 3.
 */
package app.crashreport;

public class Constants2 {
    public static final Integer count = 3;
}
