/*
 * Pairs a name with an extras Bundle created empty in the constructor. getExtras returns that same
 * Bundle, so callers change it in place.
 */
package app.request;

import android.os.Bundle;

public class SessionData {

	private String name = null;
	private Bundle extras = null;

	public SessionData(String name) {
		this.name = name;
		extras = new Bundle();
	}

	public String getName() {
		return name;
	}

	public Bundle getExtras() {
		return extras;
	}
}
