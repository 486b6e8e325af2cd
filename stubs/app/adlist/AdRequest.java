/* Stand-in for the ad library's request list: the providers to try, and the listener that hears the result. */
package app.adlist;

import java.util.ArrayList;

import app.request.RequestEntry;

public class AdRequest extends ArrayList<RequestEntry> {
    private final Object listener;

    public AdRequest(Object listener) {
        this.listener = listener;
    }

    public Object getListener() {
        return listener;
    }
}
