/*
 * Gives every key subclass one shared range and bases equality, hash code and string form on that
 * range alone, so two keys with equal ranges compare equal whatever their subclass.
 */
package app.list.key;

import app.util.StringUtils;
import jp.quatenex.welsalio.android.viewer.tool.loadchain.bo.list.Range;

public abstract class EntryKey {
	
	/**
	 * Each new key starts with the same default range; callers may replace it or set it to null,
	 * and equals and hashCode both accept null.
	 */
	public Range range = new Range(0L, 50);
    
	@Override
	public boolean equals(Object obj) {
		if (this == obj) return true;
		if (obj == null) return false;
		if (!(obj instanceof EntryKey)) return false;
		EntryKey other = (EntryKey) obj;
		if (range == null) {
			if (other.range != null)
				return false;
		} else if (!range.equals(other.range))
			return false;
		return true;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((range == null) ? 0 : range.hashCode());
		return result;
	}
	
	@Override
	public String toString() {
		return StringUtils.builderOf("EntryKey [range=").append(range).append("]").toString();
	}

}
