/*
 * Checks UrlResolver.resolveInput, which the address dialog uses. A web address becomes a url to
 * load, even without a scheme and with spaces around it, while words become the search url with
 * spaces turned into plus signs. With the second argument false, words give an empty string
 * instead of a search.
 */
package app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import tabs.HostActivity;

/** What the address dialog makes of its input: a web address is loaded, anything else is searched for. */
@RunWith(RobolectricTestRunner.class)
public class UrlResolverTest {
    private static final String SEARCH = HostActivity.SEARCH_URL + "%s";

    @Test
    public void webAddressIsLoadedAndWordsAreSearched() {
        assertEquals("https://example.com/a?b=1", UrlResolver.resolveInput("https://example.com/a?b=1", true, SEARCH));
        assertEquals("http://example.com/", UrlResolver.resolveInput("  example.com ", true, SEARCH));

        // "example.com cats" shows that a domain followed by words is still searched for, not
        // loaded.
        for (String words : new String[] {"cute cats", "example.com cats", "cats"}) {
            String search = UrlResolver.resolveInput(words, true, SEARCH);
            assertTrue(search, search.contains(words.replace(' ', '+')) && search.contains(HostActivity.SEARCH_URL));
            assertEquals("", UrlResolver.resolveInput(words, false, SEARCH));
        }
    }
}
