/*
 * Holds one keyword string shown as a row in the search lists.
 */
package app.search.ui;

public class KeywordItem
{
  public String keyword;

  public KeywordItem(String paramString)
  {
    this.keyword = paramString;
  }
}
