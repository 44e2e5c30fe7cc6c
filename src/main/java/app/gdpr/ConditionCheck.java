/*
 * Single-method callback contract: check() takes no arguments and answers with a boolean.
 */
package app.gdpr;

public interface ConditionCheck
{
    public boolean check();
}
