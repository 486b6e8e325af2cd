/*
 * Holds one home tile. The constructors set name, icon, url and type, and nothing here changes
 * them afterwards.
 */
package app.model;

/**
 * One tile of the home page grid: its name, icon and target. The type tells what a tap does (see
 * HomeView.onItemClick): 3 status saver, 4 promoted app (package name, icon by url), 5 site
 * shortcut (url), 6 remove-ads purchase, 9 more apps.
 */
public class Card {
    private String name;
    private int iconRes;
    private String url;
    private int type;
    private String packageName;
    private String iconUrl;

    /**
     * Stores url as given, null included; type is not checked against the listed values.
     */
    public Card(String name, int iconRes, String url, int type) {
        this.name = name;
        this.iconRes = iconRes;
        this.url = url;
        this.type = type;
    }

    /**
     * Passes an empty string, so getUrl returns "" rather than null for tiles built this way.
     */
    public Card(String name, int iconRes, int type) {
        this(name, iconRes, "", type);
    }

    public String getName() {
        return name;
    }

    public int getIconRes() {
        return iconRes;
    }

    public String getUrl() {
        return url;
    }

    public int getType() {
        return type;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getIconUrl() {
        return iconUrl;
    }
}
