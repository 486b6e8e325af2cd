/* Stand-in for the ad library's override merge: the ad map is kept as given. */
package urlutil;

public class UrlBuilder {
    public static String build(String lastRequest, String adMap) {
        return adMap;
    }
}
