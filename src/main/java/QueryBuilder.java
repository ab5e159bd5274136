/**
 * Builds a URL query string from name=value pairs, joining them with "&" and percent-encoding a
 * fixed set of characters in each name and value. Text accumulates in query, and toString returns
 * it.
 */
public class QueryBuilder {
	
	/**
	 * Null means no pair has been added yet, so appendSeparator knows to skip the "&".
	 */
	String query = null;
	
	private void appendSeparator() {
		// Starting from an empty string keeps the later += from prefixing the text with "null".
		if (query == null) query = new String();
		else query = query + "&";
	}
	
	public void add(String name, String value) {
		appendSeparator();
		query += encode(name) + "=" + encode(value);
	}
	
	public void add(String name, int value) {
		appendSeparator();
		query += encode(name) + "=" + encode(Integer.toString(value));
	}
	
	public void add(String name, long value) {
		appendSeparator();
		query += encode(name) + "=" + encode(Long.toString(value));
	}
	
	public void add(String name, boolean value) {
		appendSeparator();
		Boolean b = new Boolean(value);
	
		query += encode(name) + "=" + encode(b.toString());
	}

	/**
	 * Only the listed characters are escaped and all others pass through unchanged, so "a b&c"
	 * becomes "a%20b%26c".
	 */
	private String encode(String s) {
		StringBuffer enc = new StringBuffer();
		for (int i=0; i<s.length(); ++i) {
			char ch = s.charAt(i);
			switch (ch) {
				case ' ': 	enc.append("%20"); break;
				case '#':	enc.append("%23"); break;
				case '%': 	enc.append("%25"); break;
				case '&': 	enc.append("%26"); break;
				case '\'':	enc.append("%27"); break;
				case '+': 	enc.append("%2b"); break;
				case '<':	enc.append("%3c"); break;
				case '=': 	enc.append("%3d"); break;
				case '>':	enc.append("%3e"); break;
				case '[': 	enc.append("%5b"); break;
				case '\\':	enc.append("%5c"); break;
				case ']': 	enc.append("%5d"); break;
				case '^':	enc.append("%5e"); break;
				case '{': 	enc.append("%7b"); break;
				case '}':	enc.append("%7d"); break;
				case '~': 	enc.append("%7e"); break;
				default: 	enc.append(s.charAt(i));
			}
		}
		return enc.toString();
	}

	public String toString() {
		// Returns null if add was never called.
		return query;
	}
}
