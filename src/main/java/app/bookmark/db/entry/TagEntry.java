/*
 * Plain holder for one tag's values, filled through the all-arguments constructor or by direct
 * field assignment. It has no Cursor or ContentValues conversion of its own.
 */
package app.bookmark.db.entry;

import java.util.Date;

public class TagEntry {

	public Long id;
	public Long serverId;
	public String text;
	public Long registeredDate;
	public Integer bookmarkCount;
	public Integer bookmarkCountForSelectedList;
	public Date lastSyncDate;
	/**
	 * sortOrder is a primitive double, so it defaults to 0.0 rather than null.
	 */
	public double sortOrder;

	public TagEntry() {
	}

	public TagEntry(Long id, Long serverId, String text, long registeredDate, Integer bookmarkCount, 
			Integer bookmarkCountForSelectedList, Date lastSyncDate, double sortOrder) {

		this.id = id;
		this.serverId = serverId;
		this.text = text;
		// The primitive long argument is boxed into the Long field, so this constructor never
		// stores a null registeredDate.
		this.registeredDate = registeredDate;
		this.bookmarkCount = bookmarkCount;
		this.bookmarkCountForSelectedList = bookmarkCountForSelectedList;
		this.lastSyncDate = lastSyncDate;
		this.sortOrder = sortOrder;
	}

	@Override
	public String toString() {

		StringBuilder sb = new StringBuilder();
		sb.append("TagEntry [id=").append(id);
		sb.append(", serverId=").append(serverId);
		sb.append(", text=").append(text);
		// The registeredDate and bookmarks labels always print null, whatever the fields hold.
		sb.append(", registeredDate=").append((Object) null);
		sb.append(", bookmarkCount=").append(bookmarkCount);
		sb.append(", bookmarkCountForSelectedList=").append(bookmarkCountForSelectedList);
		sb.append(", lastSyncDate=").append(lastSyncDate);
		sb.append(", bookmarks=").append((Object) null);
		sb.append(", sortOrder=").append(sortOrder);
		sb.append("]");
		return sb.toString();
	}
}
