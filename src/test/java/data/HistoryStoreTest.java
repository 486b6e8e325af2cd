/*
 * Fills the HistoryStore singleton with four visits before each test, then checks its order, one
 * row per url, removal, clearing and search. The visits are added oldest first, so the newest is
 * c.example. about:blank is added but never appears in any result.
 */
package data;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.history.HistoryItem;

/** The history store: newest visit first, one row per url, removal by url, clearing, and the search. */
@RunWith(RobolectricTestRunner.class)
public class HistoryStoreTest {
    private final Context app = RuntimeEnvironment.getApplication();
    private HistoryStore store;

    @Before
    public void setUp() {
        store = HistoryStore.getInstance();
        store.addHistoryItem(app, "http://a.example/", "Cats");
        store.addHistoryItem(app, "http://b.example/dogs", "B");
        store.addHistoryItem(app, "about:blank", "");
        store.addHistoryItem(app, "http://c.example/", "");
    }

    private static List<String> urls(List<HistoryItem> items) {
        List<String> urls = new ArrayList<>();
        for (HistoryItem item : items) urls.add(item.getUrl());
        return urls;
    }

    @Test
    public void aVisitGoesFirstOnceAndBlankPagesAreNotKept() {
        // Visiting a.example again moves its single row to the front and replaces its title.
        store.addHistoryItem(app, "http://a.example/", "Cats again");
        List<HistoryItem> history = store.getHistory(app);
        assertEquals(Arrays.asList("http://a.example/", "http://c.example/", "http://b.example/dogs"), urls(history));
        assertEquals("Cats again", history.get(0).getTitle());
        // c.example was added with an empty title.
        assertEquals("a page with no title shows its url", "http://c.example/", history.get(1).getTitle());
    }

    @Test
    public void removesByUrlAndClears() {
        store.removeHistoryItem(app, "http://c.example/");
        // After the removal, b.example comes first and a.example last, matching the order in which
        // they were added.
        assertEquals(Arrays.asList("http://b.example/dogs", "http://a.example/"), urls(store.getHistory(app)));
        store.clearHistory(app);
        assertEquals(0, store.getHistory(app).size());
    }

    @Test
    public void searchMatchesUrlOrTitle() {
        // "cat" matches the title Cats, so the search ignores case; "dogs" matches only
        // b.example's url.
        assertEquals(Arrays.asList("http://a.example/"), urls(store.search(app, "cat")));
        assertEquals(Arrays.asList("http://b.example/dogs"), urls(store.search(app, "dogs")));
        // A quote in the search term finds nothing and does not break the query.
        assertEquals(0, store.search(app, "it's").size());
        // An empty term matches all three kept visits.
        assertEquals(3, store.search(app, "").size());
    }
}
