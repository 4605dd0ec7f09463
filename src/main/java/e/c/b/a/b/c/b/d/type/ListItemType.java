/*
 * These are the kinds of bookmark list items, each with a numeric id, a label and a tag string,
 * plus off and on drawable ids for a menu button per kind. A static map built at class load turns
 * an id back into its constant. The icon arrays line up with the constants by position.
 */
package e.c.b.a.b.c.b.d.type;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

import jp.quatenex.welsalio.android.viewer.R;

public enum ListItemType
{
  /**
   * Ids run from 0 to 9 in declaration order, so each id equals the constant's ordinal and its
   * position in both icon arrays.
   */
  ALL(0, "ALL", ""),
  WELSALIO_LIST(1, "WELSALIO_LIST", "WELSALIO_LIST"),
  WELSALIO_TOPIC(2, "WELSALIO_TOPIC", "WELSALIO_TOPIC"),
  WELSALIO_CURATOR(3, "WELSALIO_CURATOR", "WELSALIO_CURATOR"),
  LINK(4, "LINK", "LINK"),
  PHOTO(5, "PHOTO", "PHOTO"),
  VIDEO(6, "VIDEO", "VIDEO"),
  QUOTE(7, "QUOTE", "QUOTE"),
  TWEET(8, "TWEET", "TWEET"),
  TEXT(9, "TEXT", "TEXT");
  
  public static Map<Integer, ListItemType> byId;
  public static final int[] offIconIds;
  public static final int[] onIconIds;
  public final int id;
  public final String label;
  public final String tag;
  
  static
  {
    byId = new HashMap<Integer, ListItemType>();
    // Keys are boxed ids, so two constants sharing an id would leave only the later one in the
    // map.
    for (ListItemType itemType : EnumSet.allOf(ListItemType.class))
    {
      byId.put(Integer.valueOf(itemType.id), itemType);
    }
    offIconIds = new int[] {
        R.drawable.head_slidemenu_btn_latest_off,
        R.drawable.head_slidemenu_btn_welsalio_off,
        R.drawable.head_slidemenu_btn_topic_off,
        R.drawable.head_slidemenu_btn_curator_off,
        R.drawable.head_slidemenu_btn_link_off,
        R.drawable.head_slidemenu_btn_image_off,
        R.drawable.head_slidemenu_btn_movie_off,
        R.drawable.head_slidemenu_btn_quote_off,
        R.drawable.head_slidemenu_btn_tweet_off,
        R.drawable.head_slidemenu_btn_text_off };
    onIconIds = new int[] {
        R.drawable.head_slidemenu_btn_latest_on,
        R.drawable.head_slidemenu_btn_welsalio_on,
        R.drawable.head_slidemenu_btn_topic_on,
        R.drawable.head_slidemenu_btn_curator_on,
        R.drawable.head_slidemenu_btn_link_on,
        R.drawable.head_slidemenu_btn_image_on,
        R.drawable.head_slidemenu_btn_movie_on,
        R.drawable.head_slidemenu_btn_quote_on,
        R.drawable.head_slidemenu_btn_tweet_on,
        R.drawable.head_slidemenu_btn_text_on };
  }
  
  private ListItemType(int id, String label, String tag)
  {
    this.id = id;
    this.label = label;
    this.tag = tag;
  }
  
  /**
   * This returns null for an id with no constant, such as 10, and for a null id, since HashMap
   * permits a null key.
   */
  public static ListItemType fromId(Integer id)
  {
    return byId.get(id);
  }
}
