/*
 * Supplies string identifiers at three tiers: fixed primary and secondary values, plus random
 * picks from hard-coded pools. Each random getter builds its pool list again on every call,
 * creates a new Random and returns one entry chosen uniformly. No state is kept between calls.
 */
package app.ads;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class AdIdProvider {

    public static String getPrimaryId() {
        return "708247";
    }

    /**
     * The primary pool holds one entry, so nextInt(1) yields 0 and this always returns that entry.
     */
    public static String getRandomPrimaryId() {
        List<String> primaryIds = listPrimaryIds();

        Random random = new Random();
        int index = random.nextInt(primaryIds.size());
        return primaryIds.get(index);
    }

    private static ArrayList<String> listPrimaryIds() {
        ArrayList<String> primaryIds = new ArrayList<>();
        primaryIds.add("794557");
        return primaryIds;
    }

    public static String getSecondaryId() {
        return "45101";
    }

    /**
     * With eight entries, nextInt(8) yields 0 to 7, so each secondary ID has a 1-in-8 chance per
     * call.
     */
    public static String getRandomSecondaryId() {
        List<String> secondaryIds = listSecondaryIds();

        Random random = new Random();
        int index = random.nextInt(secondaryIds.size());
        return secondaryIds.get(index);
    }

    private static ArrayList<String> listSecondaryIds() {
        ArrayList<String> secondaryIds = new ArrayList<>();
        secondaryIds.add("6896");
        secondaryIds.add("10138");
        secondaryIds.add("38837");
        secondaryIds.add("6481");
        secondaryIds.add("93233");
        secondaryIds.add("102652");
        secondaryIds.add("101600");
        secondaryIds.add("577498");
        return secondaryIds;
    }

    /**
     * nextInt(3) picks among three entries; an empty pool would make nextInt throw
     * IllegalArgumentException, so each list needs at least one element.
     */
    public static String getRandomTertiaryId() {
        List<String> tertiaryIds = listTertiaryIds();

        Random random = new Random();
        int index = random.nextInt(tertiaryIds.size());
        return tertiaryIds.get(index);
    }

    private static ArrayList<String> listTertiaryIds() {
        ArrayList<String> tertiaryIds = new ArrayList<>();
        tertiaryIds.add("6590");
        tertiaryIds.add("30150");
        tertiaryIds.add("54923");
        return tertiaryIds;
    }
}
