/*
 * Holds a search word with an optional base62 id and a count, and uses only the word and id as its
 * identity for equals and hashCode.
 */
package jp.quatenex.welsalio.android.viewer.data.search;

public class SearchQuery {

	public String word;
	public String base62id;
	/**
	 * -1 marks a count that was not given; the one-argument constructor passes it explicitly.
	 */
	public int count = -1;
	
	public SearchQuery() {
		super();
	}
	
	public SearchQuery(String word, String base62id, int count) {
		this();
		this.word = word;
		this.base62id = base62id;
		this.count = count;
	}
	
	public SearchQuery(String word) {
		this(word, null, -1);
	}

	public String getBase62id() {
		return base62id;
	}


	public void setBase62id(String base62id) {
		this.base62id = base62id;
	}


	public String getWord() {
		return word;
	}


	public void setWord(String word) {
		this.word = word;
	}
	
	@Override
	public String toString() {
		// A null id prints as empty, so ("cat", null) and ("cat", "") both give "cat_".
		return word + "_" + (base62id == null ? "" : base62id);
	}


	public int getCount() {
		return count;
	}


	public void setCount(int count) {
		this.count = count;
	}

	@Override
	public boolean equals(Object o) {
		// Count takes no part: ("cat", null, 5) equals ("cat", null, -1) because both strings are
		// "cat_". Any other type falls back to identity.
		if (o instanceof SearchQuery) {
			return toString().equals(o.toString());
		}
		return super.equals(o);
	}

	@Override
	public int hashCode() {
		return toString().hashCode();
	}
	
}
