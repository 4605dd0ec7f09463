/*
 * The current user's profile: a User with an added status message.
 */
package line.api.model;

/**
 * Part of the current user's profile info.
 *
 */
public class Profile extends User {

	public final String statusMessage;
	
	public Profile(String mid, String displayName, String pictureUrl, String statusMessage) {
		super(mid, displayName, pictureUrl);
		this.statusMessage = statusMessage;
	}

	@Override
	public String toString() {
		StringBuilder build = new StringBuilder();
		// Fields set by the User constructor are read directly, so all four values appear in one
		// bracketed line.
		build.append("Profile [mid=").append(mid).append(", displayName=").append(displayName).append(", pictureUrl=").append(pictureUrl).append(", statusMessage=").append(statusMessage).append("]");
		return build.toString();
	}
}
