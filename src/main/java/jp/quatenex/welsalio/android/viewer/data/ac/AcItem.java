/*
 * Holds an item as a list of strings, read by position: entry 0 is its text and entry 1 its second
 * text.
 */
package jp.quatenex.welsalio.android.viewer.data.ac;

import java.util.ArrayList;

@SuppressWarnings("serial")
public class AcItem extends ArrayList<String> {

	public String getText() {
		return (String) get(0);
	}

	public String getSecondText() {
		return (String) get(1);
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		// Needs at least two entries, since getText and getSecondText read indexes 0 and 1 and
		// throw IndexOutOfBoundsException otherwise.
		sb.append(AcItem.class.getSimpleName()).append(":text=").append(getText());
		sb.append(",text2=").append(getSecondText());
		return sb.toString();
	}
}
