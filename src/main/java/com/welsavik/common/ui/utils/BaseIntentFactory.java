package com.welsavik.common.ui.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.core.content.FileProvider;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Intents to other apps: dialer, mail, browser.
 */
public final class BaseIntentFactory {
  private BaseIntentFactory() {
  }

  /**
   * Opens the dialer with the number filled in.
   */
  public static Intent createPhoneCallIntent(String phoneNumber) {
    return new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phoneNumber));
  }

  /**
   * A mail to one recipient (subject and body may be null), offered through a chooser.
   */
  public static Intent createEmailIntent(String to, String subject, String body,
      String chooserTitle) {
    Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + to));
    if (subject != null) {
      intent.putExtra(Intent.EXTRA_SUBJECT, subject);
    }
    if (body != null) {
      intent.putExtra(Intent.EXTRA_TEXT, body);
    }
    return Intent.createChooser(intent, chooserTitle);
  }

  /**
   * A mail with the files at the given paths attached, offered through a chooser. The files go as
   * content URIs of the app's FileProvider, readable by the app that is chosen.
   */
  public static Intent createEmailIntentWithMultipleAttachments(Context context, String to,
      String subject, String body, List<String> filePaths, String chooserTitle) {
    Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
    intent.setType("text/plain");
    intent.putExtra(Intent.EXTRA_EMAIL, new String[] {to});
    intent.putExtra(Intent.EXTRA_SUBJECT, subject);
    intent.putExtra(Intent.EXTRA_TEXT, body);
    ArrayList<Uri> uris = new ArrayList<>();
    for (String path : filePaths) {
      uris.add(FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider",
          new File(path)));
    }
    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
    intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
    return Intent.createChooser(intent, chooserTitle);
  }

  /**
   * Shows the url in the browser.
   */
  public static Intent createWebIntent(String url) {
    return new Intent(Intent.ACTION_VIEW, Uri.parse(url));
  }
}
