package app.auth.link;

import com.annimon.stream.function.Predicate;

/**
 * Matches a built-in domain against the part of the address typed after "@".
 */
public final class DomainMatcher implements Predicate<String> {
  public final String typedDomain;

  public DomainMatcher(String typedDomain) {
    this.typedDomain = typedDomain;
  }

  @Override
  public boolean test(String domain) {
    return domain.startsWith(typedDomain);
  }
}
