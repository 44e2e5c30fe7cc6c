/*
 * Holds a login attempt's success flag and, for failures, the exception the presenter maps to an
 * error.
 */
package app.amazon.link.dialog;

public class AmazonAuthResult {
  public boolean isSuccessful;
  public Exception exception;

  public AmazonAuthResult(boolean isSuccessful, Exception exception) {
    this.isSuccessful = isSuccessful;
    this.exception = exception;
  }

}
