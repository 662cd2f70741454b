package com.lorvavo.footylivescores;

public class Event {

	public static final int LeftClub = 1;
	public static final int RightClub = 2;
	private String etime;
	private String name;
	private int club;
	private String type;
	private String result;

	/**
	 * Replaces references such as &#x41; with their character. Three characters are skipped and
	 * the number is read as hexadecimal, so the &#x form is assumed. replace swaps every copy of
	 * that same reference, and the search then restarts from the beginning.
	 */
	protected String removeBuggySimbols(String input) {
		String decoded = input;
		int pos = decoded.indexOf( "&#" );
		while ( pos >= 0 )
		{
			int end = decoded.indexOf( ";", pos );
			String number = decoded.substring( pos + 3, end );

			int radix = 16;

			char value = (char) Integer.valueOf( number, radix ).intValue();

			decoded = decoded.replace( decoded.substring(pos, end + 1), "" + value );
			
			pos = decoded.indexOf( "&#" );
		}
		return decoded;
	}

	public Event(String etime, String result, String name, String type,
			int club) {
		this.etime = etime;
		// Only the constructor decodes the name; setName stores its value as given.
		this.name = removeBuggySimbols(name);
		this.club = club;
		this.type = type;
		this.result = result;
	}

	/**
	 * Compares every field. Throws NullPointerException if one of o's string fields is null.
	 */
	public boolean isEqual(Event o) {
		return (o.getClub() == club && o.getEtime().equals(etime)
				&& o.getName().equals(name) && o.getResult().equals(result) && o
				.getType().equals(type));
	}

	@Override
	public boolean equals(Object other) {
		return super.equals(other);
	}

	public String getEtime() {
		return etime;
	}

	public void setEtime(String etime) {
		this.etime = etime;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getClub() {
		return club;
	}

	public void setClub(int club) {
		this.club = club;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getResult() {
		return result;
	}

	public void setResult(String result) {
		this.result = result;
	}
}
