/*
 * Exposes one shared Joda-Time LocalDate constant, START_DATE, to any class that implements or
 * refers to this interface.
 */
package app.gdpr;

import org.joda.time.LocalDate;

public interface DateConstants<T>
{
    /** start date */
    public static final LocalDate START_DATE = new LocalDate(2006, 1, 1);
}
