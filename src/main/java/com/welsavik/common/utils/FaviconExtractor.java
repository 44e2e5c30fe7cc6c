package com.welsavik.common.utils;

import java.io.IOException;
import java.net.URL;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

public class FaviconExtractor {

  private static String extractFaviconUrlFromLinkElement(Element ele, String siteUrl)
      throws IOException {
    /*
     <link rel="apple-touch-icon" href="/apple-touch-icon-precomposed.png"/>
     <link rel="shortcut icon" type="image/x-icon" href="/favicon.ico?v=1"/>
     */
    String iconUrl = ele.attr("href");
    if (iconUrl != null) {
      if (iconUrl.startsWith("http")) {
        // Don't need to do anything, this is a full path, no relative path
        return iconUrl;
      }
      URL url = new URL(siteUrl);
      if (iconUrl.startsWith("//")) {
        // Relative protocol
        String protocol = url.getProtocol();

        iconUrl = protocol + ":" + iconUrl;
      } else if (iconUrl.startsWith("/")) {
        // Relative path i.e /assets/icon.ico
        iconUrl = new URL(url, iconUrl).toString();
      } else {
        iconUrl = new URL(url, iconUrl).toString();
      }
    }

    return iconUrl;
  }

  public static String getFaviconUrl(String siteUrl) {
    try {
      // There are so many ways sites include favicons, let's do some heuristics based on existing ones
      // Apple Touch Icons: rel="apple-touch-icon", if multiple grab last one since probably largest
      // Other:
      // <link rel="shortcut icon" type="image/x-icon" href="/favicon.ico?v=1"/>
      // <link rel="shortcut icon" href="images/favicon.ico" type="image/x-icon"/>
      // <link rel="shortcut icon" type="image/ico" href="/favicon.ico"/>
      // <link rel="icon" href="images/favicon.ico"/>
      // <link rel="icon" href="icon.png">
      Document doc =
          Jsoup.connect(siteUrl).followRedirects(true).userAgent(
              "Mozilla/5.0 (Macintosh; Intel Mac OS X 10_10_2) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/40.0.2214.38 Safari/537.36")
              .get();

      Element ele = doc.head()
          .select("link[rel=apple-touch-icon]")
          .last();

      if (ele != null) {
        System.out.println("found 'rel=apple-touch-icon'");

        return extractFaviconUrlFromLinkElement(ele, siteUrl);
      }

      ele = doc.head().select("link[href~=.*\\.ico]").first();
      if (ele != null) {
        System.out.println("found 'href~=.*\\.ico'");

        return extractFaviconUrlFromLinkElement(ele, siteUrl);
      }

      ele = doc.head().select("link[rel=shortcut icon]").first();
      if (ele != null) {
        System.out.println("found 'shortcut icon'");
        return extractFaviconUrlFromLinkElement(ele, siteUrl);
      }
      System.out.println("default to siteUrl + favicon.ico");
      return siteUrl + "/favicon.ico";
    } catch (IOException e) {
      e.printStackTrace();
    }

    return null;
  }

  public static void main(String[] args) {
    String iconUrl = FaviconExtractor.getFaviconUrl("https://www.amazon.com");
    System.out.println("iconUrl " + iconUrl);
  }
}
