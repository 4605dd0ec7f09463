/*
 * Callback the host activity implements to receive a keyword chosen from either list.
 */
package app.search.ui;

public abstract interface OnKeywordSelectedListener
{
  public abstract void onKeywordSelected(String paramString);
}
