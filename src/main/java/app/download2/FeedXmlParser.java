/*
 * Turns the XML of an MPD manifest into download links. It parses the text with DOM, reads the
 * total duration and the top-level BaseURL, and then walks every Representation of every
 * AdaptationSet. A representation with its own BaseURL is resolved against the base, given a
 * quality, a mime type and the request headers, and then offered to DownloadStore.addIfNew. Any
 * exception ends the whole run, and the items stored before it stay stored.
 */
package app.download2;

import android.content.Context;
import android.text.TextUtils;

import java.io.StringReader;
import java.net.URI;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

import app.model.MediaItem2;

/**
 * Reads a DASH manifest (MPD) that a page loaded: each representation with its own file URL becomes a found
 * link of the page, video by its height and audio as a side stream.
 */
public class FeedXmlParser {
    /**
     * Groups: 1 days, 2 hours, 3 minutes, 4 seconds with an optional fraction. Years, months and
     * weeks have no group, so a value that contains them does not match and counts as 0.
     */
    private static final Pattern DURATION = Pattern.compile(
            "P(?:(\\d+)D)?T?(?:(\\d+)H)?(?:(\\d+)M)?(?:(\\d+(?:\\.\\d+)?)S)?");

    public void parseFeed(Context context, String xml, String manifestUrl, String pageUrl, String referer,
                          String userAgent, String origin, String title) {
        if (context == null || TextUtils.isEmpty(xml)) {
            return;
        }
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            try {
                // External entities are switched off so the manifest cannot pull in outside
                // content. A parser that lacks these features throws, and parsing continues with
                // its defaults.
                factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
                factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            } catch (Exception e) {
                // the parser does not support these features
            }
            Document doc = factory.newDocumentBuilder().parse(new InputSource(new StringReader(xml)));
            Element mpd = doc.getDocumentElement();
            int durationMs = parseDuration(mpd.getAttribute("mediaPresentationDuration"));
            // A top-level BaseURL is resolved against the manifest url. Without one, the manifest
            // url itself is the base for the files.
            String base = resolve(manifestUrl, childText(mpd, "BaseURL"));

            NodeList sets = mpd.getElementsByTagName("AdaptationSet");
            for (int i = 0; i < sets.getLength(); i++) {
                Element set = (Element) sets.item(i);
                NodeList reps = set.getElementsByTagName("Representation");
                for (int j = 0; j < reps.getLength(); j++) {
                    Element rep = (Element) reps.item(j);
                    String file = childText(rep, "BaseURL");
                    // A representation without a direct BaseURL child yields no link.
                    if (TextUtils.isEmpty(file)) {
                        continue;
                    }
                    String mime = rep.getAttribute("mimeType");
                    // A representation without a mimeType takes the set's. If both are missing,
                    // mime is empty rather than null, because DOM getAttribute returns "" for an
                    // absent attribute.
                    if (TextUtils.isEmpty(mime)) {
                        mime = set.getAttribute("mimeType");
                    }
                    boolean audio = mime.startsWith("audio") || "audio".equals(set.getAttribute("contentType"));
                    // Example: height="720" gives quality 720. A missing or non-numeric height
                    // gives 0, and every audio stream gets 10.
                    int quality = audio ? 10 : parseInt(rep.getAttribute("height"));
                    MediaItem2 item = NetUtils.createDownloadTask(resolve(base, file), pageUrl, title, quality,
                            durationMs, "");
                    if (!TextUtils.isEmpty(mime)) {
                        item.setMimeType(mime);
                    }
                    if (!TextUtils.isEmpty(referer)) {
                        item.setReferer(referer);
                    }
                    if (!TextUtils.isEmpty(userAgent)) {
                        item.setUserAgent(userAgent);
                    }
                    if (!TextUtils.isEmpty(origin)) {
                        item.setOrigin(origin);
                    }
                    DownloadStore.getInstance().addIfNew(context, item);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** The text of the first direct child element with the name, "" when there is none. */
    private static String childText(Element parent, String name) {
        for (Node node = parent.getFirstChild(); node != null; node = node.getNextSibling()) {
            if (node instanceof Element && name.equals(node.getNodeName())) {
                return node.getTextContent().trim();
            }
        }
        return "";
    }

    /**
     * Example: base /v/m.mpd with url a.mp4 gives /v/a.mp4. An empty url returns the base
     * unchanged, and a base or url that URI cannot parse returns the url as it was.
     */
    private static String resolve(String base, String url) {
        if (TextUtils.isEmpty(url)) {
            return base;
        }
        try {
            return URI.create(base).resolve(url).toString();
        } catch (Exception e) {
            return url;
        }
    }

    /**
     * Absent, empty or non-numeric text gives 0 instead of throwing.
     */
    private static int parseInt(String value) {
        try {
            return Integer.parseInt(value);
        } catch (Exception e) {
            return 0;
        }
    }

    /** An ISO 8601 duration such as PT1H2M3.5S, in milliseconds. */
    static int parseDuration(String value) {
        if (TextUtils.isEmpty(value)) {
            return 0;
        }
        Matcher m = DURATION.matcher(value);
        if (!m.matches()) {
            return 0;
        }
        // Example: PT1H2M3.5S fills groups 2=1, 3=2 and 4=3.5, so the total is 3600 + 120 + 3.5 =
        // 3723.5 s, which returns 3723500 ms.
        double seconds = 0;
        if (m.group(1) != null) seconds += Integer.parseInt(m.group(1)) * 86400;
        if (m.group(2) != null) seconds += Integer.parseInt(m.group(2)) * 3600;
        if (m.group(3) != null) seconds += Integer.parseInt(m.group(3)) * 60;
        if (m.group(4) != null) seconds += Double.parseDouble(m.group(4));
        // Fractions of a millisecond are dropped. Past about 24.8 days the value exceeds int
        // range, and the cast clamps it to Integer.MAX_VALUE.
        return (int) (seconds * 1000);
    }
}
