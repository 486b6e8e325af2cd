/*
 * A lazily created AdBase singleton that also carries a static consent flag, which resetFlag sets
 * back to false.
 */
package app.adloader;

public class AdFlags extends AdBase {
    private static AdFlags instance;
    public static boolean consentGiven;

    private AdFlags() {
    }

    public static AdFlags getInstance() {
        if (instance == null) {
            instance = new AdFlags();
        }
        return instance;
    }

    public void resetFlag() {
        try {
            consentGiven = false;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
