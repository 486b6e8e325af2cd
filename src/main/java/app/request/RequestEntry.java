/*
 * Holds a title, a required order string and a SessionData, with no setters. The constructor
 * rejects a null or empty order with IllegalArgumentException; title and data may be null.
 */
package app.request;

import android.text.TextUtils;

public class RequestEntry {

	private SessionData data = null;
	private String title = null;
	private String order;

	public RequestEntry(String title, String order, SessionData data) {
		if (TextUtils.isEmpty(order)) {
			throw new IllegalArgumentException("Please set ADRequestList.ORDER_NULL as param.");
		}
		this.title = title;
		this.data = data;
		this.order = order;
	}

	public SessionData getData() {
		return data;
	}

	public String getTitle() {
		return title;
	}

	public String getOrder() {
		return order;
	}

}
