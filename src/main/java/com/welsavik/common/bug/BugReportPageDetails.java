/*
 * Lets a screen supply text for the bug report's page details file.
 */
package com.welsavik.common.bug;

public interface BugReportPageDetails {
  String generatePageDetailsForBugReport();
}
