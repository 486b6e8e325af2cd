/*
 * Builds the Card for each kind of home card, or returns null when that card should not appear, so
 * callers must handle null. Most create…Card methods pass their default drawable to the matching
 * create…CardOf method. That method returns null if AppConfig.isCardHidden is true for a decrypted
 * key, and otherwise builds a four-argument Card ending in 5. The promo and feedback cards depend
 * on settings and flag checks instead, and use three-argument constructors ending in 9 and 3.
 */
package app.util;

import android.content.Context;
import app.model.Card;
import app.res.StringDecryptor;
import app.resources.DrawableRes;
import app.resources.MessageStringIds;

public class CardFactory {

    public static Card createPrimaryCard(Context context) {
        // The …Of overload lets a caller keep the same texts and hidden-key rule while supplying a
        // different drawable.
        return createPrimaryCardOf(context, DrawableRes.CARD_PRIMARY);
    }

    public static Card createPrimaryCardOf(Context context, int drawableRes) {
        // Each kind checks its own decrypted key, so hiding one card leaves the others unaffected.
        if (AppConfig.isCardHidden(context, StringDecryptor.decrypt("",""))) return null;
        return new Card(
                StringDecryptor.decrypt("",""),
                drawableRes,
                StringDecryptor.decrypt("",""),
                5);
    }

    public static Card createSecondaryCard(Context context) {
        return createSecondaryCardOf(context, DrawableRes.CARD_SECONDARY);
    }

    public static Card createSecondaryCardOf(Context context, int drawableRes) {
        if (AppConfig.isCardHidden(context, StringDecryptor.decrypt("",""))) return null;
        return new Card(
                StringDecryptor.decrypt("",""),
                drawableRes,
                StringDecryptor.decrypt("",""),
                5);
    }

    public static Card createTertiaryCard(Context context) {
        return createTertiaryCardOf(context, DrawableRes.CARD_TERTIARY);
    }

    public static Card createTertiaryCardOf(Context context, int drawableRes) {
        if (AppConfig.isCardHidden(context, StringDecryptor.decrypt("",""))) return null;
        return new Card(
                StringDecryptor.decrypt("",""),
                drawableRes,
                StringDecryptor.decrypt("",""),
                5);
    }

    public static Card createPromoCard(Context context) {
        // All three conditions must hold: the AppSettings limit is exactly 0,
        // AppConfig.cachedEndpoint is true and LinkOpener reports the flag. Evaluation
        // short-circuits, so a nonzero limit skips the other two lookups.
        boolean shouldShow = AppSettings.getInstance(context).getLimit() == 0
                && AppConfig.cachedEndpoint(context)
                && LinkOpener.isFlagged(context);
        return shouldShow ? new Card(
                AppConfig.getLocalizedString(context, MessageStringIds.NOTIFY_TITLE, StringDecryptor.decrypt("","")),
                DrawableRes.CARD_PROMO,
                9)
        : null;
    }

    /**
     * Unlike createPromoCard, this overload skips the limit and flag checks and follows the
     * hidden-key rule of the other …Of methods, with the caller's drawable and 5.
     */
    public static Card createPromoCardOf(Context context, int drawableRes) {
        if (AppConfig.isCardHidden(context, StringDecryptor.decrypt("",""))) return null;
        return new Card(
                StringDecryptor.decrypt("",""),
                drawableRes,
                StringDecryptor.decrypt("",""),
                5);
    }

    public static Card createNotifyCard(Context context) {
        return createNotifyCardOf(context, DrawableRes.CARD_NOTIFY);
    }

    public static Card createNotifyCardOf(Context context, int drawableRes) {
        if (AppConfig.isCardHidden(context, StringDecryptor.decrypt("",""))) return null;
        return new Card(
                StringDecryptor.decrypt("",""),
                drawableRes,
                StringDecryptor.decrypt("",""),
                5);
    }

    public static Card createRateCard(Context context) {
        return createRateCardOf(context, DrawableRes.CARD_RATE);
    }

    public static Card createRateCardOf(Context context, int drawableRes) {
        if (AppConfig.isCardHidden(context, StringDecryptor.decrypt("",""))) return null;
        return new Card(
                StringDecryptor.decrypt("",""),
                drawableRes,
                StringDecryptor.decrypt("",""),
                5);
    }

    public static Card createShareCard(Context context) {
        return createShareCardOf(context, DrawableRes.CARD_SHARE);
    }

    public static Card createShareCardOf(Context context, int drawableRes) {
        if (AppConfig.isCardHidden(context, StringDecryptor.decrypt("",""))) return null;
        return new Card(
                StringDecryptor.decrypt("",""),
                drawableRes,
                StringDecryptor.decrypt("",""),
                5);
    }

    public static Card createFeedbackCard(Context context) {
        return createFeedbackCardOf(context, DrawableRes.CARD_FEEDBACK);
    }

    public static Card createFeedbackCardOf(Context context, int drawableRes) {
        // Stays null unless both AppConfig.isRestrictedByFlag and LinkOpener.isFlagged are true;
        // only then is a card built, using the three-argument constructor with 3.
        Card card = null;
        if (AppConfig.isRestrictedByFlag(context) && LinkOpener.isFlagged(context)) {
            card = new Card(
                    StringDecryptor.decrypt("",""),
                    drawableRes,
                    3);
        }
        return card;
    }
}
