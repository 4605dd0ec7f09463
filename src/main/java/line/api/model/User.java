package line.api.model;

/**
 * User info.
 * <ul>
 * <li>Olny basic info is available.
 * <li>To get more info, use {@link Profile} or {@link GroupMember}
 * </ul> 
 *
 */
public class User {

 
	public final String mid;
	 
	public final String displayName;
	 
	public final String pictureUrl;
	
	/**
	 * Base for Profile and GroupMember; values are stored as given without null checks.
	 */
	public User(String mid, String displayName, String pictureUrl) {
		this.mid = mid;
		this.displayName = displayName;
		this.pictureUrl = pictureUrl;
	}

	@Override
	public String toString() {
		StringBuilder build = new StringBuilder();
		build.append("User [mid=").append(mid).append(", displayName=").append(displayName).append(", pictureUrl=").append(pictureUrl).append("]");
		return build.toString();
	}
}
