/*
 * Sorts a URL into a page kind by testing it against each constant's regular expression, with the
 * first match in declaration order winning and OTHER as the fallback.
 */
package app.web;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A enum class for classifying pages
 */
public enum PageType {
  TOP(
      "^http(s)?://matome.(beta\\.|alpha\\.)?naver.jp(/)?(m)?(/)?(\\?.*)?$",
      -1
  ),
  /**
   * Group 3 holds the category segment because the m/ prefix does not capture; for example, a URL
   * ending in /m/news/ gives "news".
   */
  CATEGORY(
      "^http(s)?://matome.(beta\\.|alpha\\.)?naver.jp/(?:m/)?(" +
          "girls" +
          "|news" +
          "|entertainment" +
          "|spot" +
          "|life" +
          "|recipe" +
          "|wellness" +
          "|business" +
          "|tech" +
          "|design" +
          "|trivia" +
          "|humor" +
          "|popular" +
          ")(/)?(\\?.*)?$",
      3
  ),
  LIST(
      "^http(s)?://matome.(beta\\.|alpha\\.)?naver.jp/(m/)?odai/([0-9]+)(/)?(\\?.*)?$",
      4
  ),
  BRAND(
      "^http(s)?://matome.(beta\\.|alpha\\.)?naver.jp/(m/)?bp/([0-9a-zA-Z_%=\\-]+)(/)?(\\?.*)?$",
      4
  ),
  ITEM(
      "^http(s)?://matome.(beta\\.|alpha\\.)?naver.jp/(m/)?odai/([0-9]+)/([0-9]+)(/)?(\\?.*)?$",
      4
  ),
  CURATOR(
      "^http(s)?://matome.(beta\\.|alpha\\.)?naver.jp/(m/)?(mymatome|profile)/([0-9a-zA-Z_%=\\-.~]+)(/)?(\\?.*)?$",
      4
  ),
  TOPIC(
      "^http(s)?://matome.(beta\\.|alpha\\.)?naver.jp/(m/)?topic/([0-9a-zA-Z_%=\\-]+)(/)?(\\?.*)?$",
      4
  ),
  MAP(
      "^http(s)?://matome.(beta\\.|alpha\\.)?naver.jp/(m/)?odai/([0-9]+)/map(/)?(\\?.*)?$",
      4
  ),
  KEYWORD(
      "^http(s)?://matome.(beta\\.|alpha\\.)?naver.jp/(m/)?keyword(/.*)?$",
      4
  ),
  OTHER(
      "",
      -1
  );

  /**
   * In each pattern this is the index of a capturing group: the category for CATEGORY, the first
   * numeric id for LIST, ITEM and MAP, mymatome or profile for CURATOR, and a path part for the
   * others. -1 marks kinds that have no such group.
   */
  public int depth;
  public String pattern;

  PageType(String pattern, int depth) {
    this.pattern = pattern;
    this.depth = depth;
  }

  /**
   * Instantiate the type of the page by URL
   *
   * @param url A string that represents any page about "WELSALIO".
   * @return A type of the page.
   */
  public static PageType fromUrl(String url) {
    // A null url throws NullPointerException. OTHER's empty pattern matches only the empty string,
    // so any other unmatched URL reaches the final return.
    for (PageType type: values()) {
      if (url.matches(type.pattern)) {
        return type;
      }
    }
    return OTHER;
  }

  public static String categoryName(String url) {
    Matcher matcher = Pattern.compile(CATEGORY.pattern).matcher(url);
    // Throws for any URL that is not a category page, such as the top page; callers catch this and
    // fall back.
    if (matcher.matches()) {
      if (matcher.groupCount() == 2) {
        return "";
      } else {
        return matcher.group(3);
      }
    }
    throw new RuntimeException("No category name matches.");
  }

}
