package line.api.model;

/**
 * Group which has name and icon.
 *
 */
public class Group {

	/** Unique id of this group. */
	public final String mid;
	/** Group name. */
	public final String name;
	/** URL string for group icon image. */
	public final String pictureUrl;
	
	/**
	 * Values are stored as given; mid identifies the group while name and pictureUrl are display
	 * data.
	 */
	public Group(String mid, String name, String pictureUrl) {
		this.mid = mid;
		this.name = name;
		this.pictureUrl = pictureUrl;
	}

	/**
	 * Lists mid, name and pictureUrl in that order.
	 */
	@Override
	public String toString() {
		StringBuilder build = new StringBuilder();
		build.append("Group [mid=").append(mid).append(", name=").append(name).append(", pictureUrl=").append(pictureUrl).append("]");
		return build.toString();
	}
}
