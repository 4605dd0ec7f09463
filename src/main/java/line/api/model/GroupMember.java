/*
 * A group member is a User with an added status message.
 */
package line.api.model;

/**
 * Member of the group.
 *
 */
public class GroupMember extends User {

	public final String statusMessage;
	
	public GroupMember(String mid, String displayName, String pictureUrl, String statusMessage) {
		super(mid, displayName, pictureUrl);
		this.statusMessage = statusMessage;
	}

	@Override
	public String toString() {
		StringBuilder build = new StringBuilder();
		// Fields set by the User constructor are read directly, so all four values appear in one
		// bracketed line.
		build.append("GroupMember [mid=").append(mid).append(", displayName=").append(displayName).append(", pictureUrl=").append(pictureUrl).append(", statusMessage=").append(statusMessage).append("]");
		return build.toString();
	}
}
