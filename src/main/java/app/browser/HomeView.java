/*
 * Shows a scrolling home screen with up to eight recent history rows above a grid of action cards.
 * init inflates the layout, binds the fixed row views, wires every click handler, then builds the
 * grid and starts a history load. History is read on BackgroundExecutor and handed back to the UI
 * thread, where showItems refills items. Row and menu handlers read items by fixed index and check
 * the size first. Grid clicks dispatch on the card type of the entry in gridItems, which
 * rebuildGridItems refills in place. tabbedHomeView must be assigned by the owner before any row
 * or web card is clicked.
 */
package app.browser;

import app.download2.BackgroundExecutor;
import app.model.Card;
import feedback.BundleFileStore;
import data.HistoryStore;
import app.download.DownloaderAppInfo;
import app.download.FeedbackIntentSender;
import app.history.HistoryItem;
import tabs.HostActivity;
import app.res.DimenIds;
import app.res.LayoutIds;
import app.res.StringIds;
import app.res.ViewIds;
import resource.DrawableRes;
import resource.MessageStringIds;
import theme.ThemeUtils;
import app.util.AppConfig;
import app.util.AppSettings;
import app.util.AppUtils;
import app.util.CardFactory;
import app.util.LinkOpener;
import app.util.ReportHelper;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.PopupMenu;
import androidx.core.app.CommonSplashActivity;

import android.support.design.statussaver.activity.StatusSaverActivity;

import java.util.ArrayList;
import java.util.List;

import video.downloader.videodownloader.activity.MoreAppsActivity;
import video.downloader.videodownloader.five.activity.HelpActivity;

public class HomeView extends ScrollView {
    /**
     * Item ids for the history popup menu: showItemMenu adds items with these ids and
     * onMenuItemSelected compares against them, so the three values must stay distinct.
     */
    public static int MENU_DELETE = 1;
    public static int MENU_VIEW = 0;
    public static int MENU_SHARE = 2;

    /**
     * Target for opening URLs from history rows and web cards; the click handlers use it without a
     * null check, so it must be set before those clicks.
     */
    public TabbedHomeView tabbedHomeView;

    private LinearLayout container;

    private GridView gridView;
    private BookmarkThumbAdapter gridAdapter;

    /**
     * firstCard is the history header, while secondCard through ninthCard are rows one to eight.
     * The card fields are therefore shifted by one from the title, subtitle and button fields:
     * secondCard holds firstTitle and firstButton.
     */
    private View firstCard;
    private View secondCard;
    private View thirdCard;
    private View fourthCard;
    private View fifthCard;
    private View sixthCard;
    private View seventhCard;
    private View eighthCard;
    private View ninthCard;
    private View bannerView;
    private View emptyView;
    private View moreButton;

    private TextView firstTitle;
    private TextView firstSubtitle;
    private View firstButton;
    private TextView secondTitle;
    private TextView secondSubtitle;
    private View secondButton;
    private TextView thirdTitle;
    private TextView thirdSubtitle;
    private View thirdButton;
    private TextView fourthTitle;
    private TextView fourthSubtitle;
    private View fourthButton;
    private TextView fifthTitle;
    private TextView fifthSubtitle;
    private View fifthButton;
    private TextView sixthTitle;
    private TextView sixthSubtitle;
    private View sixthButton;
    private TextView seventhTitle;
    private TextView seventhSubtitle;
    private View seventhButton;

    private TextView eighthTitle;

    private TextView eighthSubtitle;
    private View eighthButton;

    /**
     * Snapshot of the history last shown by showItems; the row handlers index into it, so it must
     * match what is on screen.
     */
    private ArrayList<HistoryItem> items = new ArrayList<>();
    /**
     * Passed to the grid adapter in init and always refilled in place rather than replaced,
     * followed by notifyDataSetChanged.
     */
    private ArrayList<Card> gridItems = new ArrayList<>();

    /**
     * Only a Context constructor exists, so all setup happens in init.
     */
    public HomeView(Context context) {
        super(context);
        init();
    }

    /**
     * On confirm, the UI is emptied at once, covering the rows, header and more button, and
     * emptyView is shown. The store is then cleared in the background with no later reload,
     * because the screen already shows the empty state. Cancel has a null listener and only
     * dismisses.
     */
    private void showClearDialog() {

        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle(getContext().getResources().getString(StringIds.clearHistoryTitle));
        builder.setMessage(getContext().getResources().getString(StringIds.clearHistoryMessage)).setPositiveButton(getContext().getResources()
                .getString(StringIds.clearHistoryConfirm), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                items.clear();
                firstCard.setVisibility(View.GONE);
                secondCard.setVisibility(View.GONE);
                thirdCard.setVisibility(View.GONE);
                fourthCard.setVisibility(View.GONE);
                fifthCard.setVisibility(View.GONE);
                sixthCard.setVisibility(View.GONE);
                seventhCard.setVisibility(View.GONE);
                eighthCard.setVisibility(View.GONE);
                ninthCard.setVisibility(View.GONE);
                moreButton.setVisibility(View.GONE);
                emptyView.setVisibility(View.VISIBLE);

                // Store access runs off the UI thread; the dialog callback itself runs on the UI
                // thread.
                BackgroundExecutor.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {
                        clearHistory();
                    }
                });
            }

            private void clearHistory() {
                HistoryStore.getInstance().clearHistory(getContext());
            }
        }).setNegativeButton(getContext().getResources().getString(StringIds.cancel), null).show();
    }

    private void init() {
        // An early return leaves every view field null, which is why the public methods below
        // null-check before touching views.
        if (getContext() == null) {
            return;
        }
        inflate(getContext(), LayoutIds.homeView, this);
        container = findViewById(ViewIds.homeContainer);

        emptyView = findViewById(ViewIds.emptySpace);

        firstCard = findViewById(ViewIds.historyHeader);
        gridView = findViewById(ViewIds.cardGrid);

        gridAdapter = new BookmarkThumbAdapter(getContext(), gridItems);
        gridView.setAdapter(gridAdapter);

        TextView help = findViewById(ViewIds.underlinedLabel);
        // setFlags replaces the paint's whole flag set with the underline flag alone.
        help.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);

        findViewById(ViewIds.feedbackButton).setOnClickListener((View view) -> onFeedbackClick(view));

        // Row handlers map to list indexes: secondCard opens items[0], thirdCard items[1], and so
        // on up to ninthCard opening items[7].
        secondCard = findViewById(ViewIds.historyItem1);
        secondCard.setOnClickListener((View view) -> onFirstItemClick(view));

        thirdCard = findViewById(ViewIds.historyItem2);
        thirdCard.setOnClickListener((View view) -> onSecondItemClick(view));

        fourthCard = findViewById(ViewIds.historyItem3);
        fourthCard.setOnClickListener((View view) -> onThirdItemClick(view));

        fifthCard = findViewById(ViewIds.historyItem4);
        fifthCard.setOnClickListener((View view) -> onFourthItemClick(view));

        sixthCard = findViewById(ViewIds.historyItem5);
        sixthCard.setOnClickListener((View view) -> onFifthItemClick(view));

        seventhCard = findViewById(ViewIds.historyItem6);
        seventhCard.setOnClickListener((View view) -> onSixthItemClick(view));

        eighthCard = findViewById(ViewIds.historyItem7);
        eighthCard.setOnClickListener((View view) -> onSeventhItemClick(view));

        ninthCard = findViewById(ViewIds.historyItem8);
        ninthCard.setOnClickListener((View view) -> onEighthItemClick(view));

        firstTitle = findViewById(ViewIds.historyTitle1);
        secondTitle = findViewById(ViewIds.historyTitle2);
        thirdTitle = findViewById(ViewIds.historyTitle3);
        fourthTitle = findViewById(ViewIds.historyTitle4);
        fifthTitle = findViewById(ViewIds.historyTitle5);
        sixthTitle = findViewById(ViewIds.historyTitle6);
        seventhTitle = findViewById(ViewIds.historyTitle7);
        eighthTitle = findViewById(ViewIds.historyTitle8);

        firstSubtitle = findViewById(ViewIds.historyUrl1);
        secondSubtitle = findViewById(ViewIds.historyUrl2);
        thirdSubtitle = findViewById(ViewIds.historyUrl3);
        fourthSubtitle = findViewById(ViewIds.historyUrl4);
        fifthSubtitle = findViewById(ViewIds.historyUrl5);
        sixthSubtitle = findViewById(ViewIds.historyUrl6);
        seventhSubtitle = findViewById(ViewIds.historyUrl7);
        eighthSubtitle = findViewById(ViewIds.historyUrl8);

        firstButton = findViewById(ViewIds.historyMenu1);
        firstButton.setOnClickListener((View view) -> onFirstMenuClick(view));

        secondButton = findViewById(ViewIds.historyMenu2);
        secondButton.setOnClickListener((View view) -> onSecondMenuClick(view));

        thirdButton = findViewById(ViewIds.historyMenu3);
        thirdButton.setOnClickListener((View view) -> onThirdMenuClick(view));

        fourthButton = findViewById(ViewIds.historyMenu4);
        fourthButton.setOnClickListener((View view) -> onFourthMenuClick(view));

        fifthButton = findViewById(ViewIds.historyMenu5);
        fifthButton.setOnClickListener((View view) -> onFifthMenuClick(view));

        sixthButton = findViewById(ViewIds.historyMenu6);
        sixthButton.setOnClickListener((View view) -> onSixthMenuClick(view));

        seventhButton = findViewById(ViewIds.historyMenu7);

        seventhButton.setOnClickListener((View view) -> onSeventhMenuClick(view));

        eighthButton = findViewById(ViewIds.historyMenu8);
        eighthButton.setOnClickListener((View view) -> onEighthMenuClick(view));

        gridView.setOnItemClickListener((AdapterView<?> parent, View view, int position, long id) ->
                onItemClick(parent, view, position, id));

        findViewById(ViewIds.clearHistoryButton).setOnClickListener((View view) -> onClearClick(view));

        moreButton = findViewById(ViewIds.moreButton);

        moreButton.setOnClickListener((View view) -> onMoreClick(view));

        bannerView = findViewById(ViewIds.helpBanner);
        // The banner shows only while the first-run flag is set; clicking it clears and saves that
        // flag in onHelpClick.
        if (AppSettings.getInstance(getContext()).isFirstRun()) {
            bannerView.setVisibility(View.VISIBLE);
            bannerView.setOnClickListener((View view) -> onHelpClick(view));
        } else {
            bannerView.setVisibility(View.GONE);
        }
        // The grid is built synchronously; the history load is only scheduled and fills the rows
        // later on the UI thread.
        rebuildGridItems();
        reloadHistory();
    }

    private void onFeedbackClick(View view) {
        // The event is recorded before the feedback screen opens, so it counts the click even if
        // opening fails.
        ReportHelper.recordEvent(getContext(), "feedback_count", "home_click");
        FeedbackIntentSender feedbackIntentSender = new FeedbackIntentSender();
        feedbackIntentSender.openFeedback(getContext(), 2, "");
    }

    private void onFirstItemClick(View v) {
        // The guard keeps a click on a row from failing before the first load or after a clear has
        // emptied items.
        if (!items.isEmpty()) {
            tabbedHomeView.loadInWebView(items.get(0).getUrl());
        }
    }

    /**
     * Each menu button passes its fixed row index; the index is checked against items only when an
     * option is picked.
     */
    private void onSecondMenuClick(View v) {
        showItemMenu(v, 1);
    }

    private void onThirdMenuClick(View v) {
        showItemMenu(v, 2);
    }

    private void onFourthMenuClick(View v) {
        showItemMenu(v, 3);
    }

    private void onFifthMenuClick(View v) {
        showItemMenu(v, 4);
    }

    private void onSixthMenuClick(View v) {
        showItemMenu(v, 5);
    }

    private void onSeventhMenuClick(View v) {
        showItemMenu(v, 6);
    }

    private void onEighthMenuClick(View v) {
        showItemMenu(v, 7);
    }

    private void onItemClick(AdapterView<?> a, View v, int position, long id) {
        // The click position can outlast the list, because rebuildGridItems may have shrunk
        // gridItems, so out-of-range positions are ignored.
        if (position >= gridItems.size()) {
            return;
        }
        // Card types not listed here fall through and do nothing. Type 6 matches the card built
        // inline in rebuildGridItems.
        switch (gridItems.get(position).getType()) {
            case 3:
                getContext().startActivity(new Intent(getContext(), StatusSaverActivity.class));
                break;
            case 4:
                DownloaderAppInfo.getInstance().open(getContext(), gridItems.get(position).getPackageName());
                break;
            case 5:
                tabbedHomeView.loadInWebView(gridItems.get(position).getUrl());

                // The extra event is recorded only while the splash activity's static first-run
                // flag is set; the all-user event is recorded on every web card click.
                if (CommonSplashActivity.firstRun) {
                    ReportHelper.recordEvent(getContext(), "first_process", "home_recom_enter_web");
                }
                ReportHelper.recordEvent(getContext(), "all_user_count", "home_recom_enter_web");

                // One more event is recorded when the card's name equals this exact literal; the
                // comparison is case-sensitive.
                if (gridItems.get(position).getName().equals("Tiktok")) {
                    ReportHelper.recordEvent(getContext(), "tiktok_count", "tiktok_click");
                }
                break;
            case 6:
                // The purchase starts only when the view is hosted by HostActivity; in any other
                // context the click is dropped.
                if (getContext() instanceof HostActivity) {
                    HostActivity activity = (HostActivity) getContext();
                    activity.purchase("video.downloader.videodownloader.lifetime");
                }
                break;
            case 9:
                getContext().startActivity(new Intent(getContext(), MoreAppsActivity.class));
                break;
        }
    }

    private void onClearClick(View v) {


        showClearDialog();

    }

    /**
     * Opens the full history list on the host activity.
     */
    private void onMoreClick(View v) {
        if (getContext() instanceof HostActivity) {
            HostActivity activity = (HostActivity) getContext();
            activity.showAllHistory();
        }
    }

    private void onSecondItemClick(View v) {
        // Same guard pattern as the first row: row n needs at least n items.
        if (items.size() > 1) {
            tabbedHomeView.loadInWebView(items.get(1).getUrl());
        }
    }

    private void onHelpClick(View v) {
        // The flag is cleared before save so the persisted settings no longer report a first run.
        // The banner is hidden and the grid rebuilt before the help screen opens.
        AppSettings.getInstance(getContext()).setFirstRun(false);
        AppSettings.getInstance(getContext()).save(getContext());
        bannerView.setVisibility(View.GONE);
        rebuildGridItems();

        getContext().startActivity(new Intent(getContext(), HelpActivity.class));
    }

    private void onThirdItemClick(View v) {
        if (items.size() > 2) {
            tabbedHomeView.loadInWebView(items.get(2).getUrl());
        }
    }

    private void onFourthItemClick(View v) {
        if (items.size() > 3) {
            tabbedHomeView.loadInWebView(items.get(3).getUrl());
        }
    }

    private void onFifthItemClick(View v) {
        if (items.size() > 4) {
            tabbedHomeView.loadInWebView(items.get(4).getUrl());
        }
    }

    private void onSixthItemClick(View v) {
        if (items.size() > 5) {
            tabbedHomeView.loadInWebView(items.get(5).getUrl());
        }
    }

    private void onSeventhItemClick(View v) {
        if (items.size() > 6) {
            tabbedHomeView.loadInWebView(items.get(6).getUrl());
        }
    }

    private void onEighthItemClick(View v) {
        if (items.size() > 7) {
            tabbedHomeView.loadInWebView(items.get(7).getUrl());
        }
    }

    private void onFirstMenuClick(View v) {
        showItemMenu(v, 0);
    }

    /**
     * Must run on the UI thread. It shows the header plus one row per item, up to eight. For
     * example, with 3 items the header and secondCard through fourthCard are visible and the rest
     * are gone. moreButton appears only in the last branch.
     */
    private void showItems(List<HistoryItem> history) {
        // The list is copied into items so the row handlers keep working on this snapshot until
        // the next load.
        items.clear();
        items.addAll(history);
        // Each branch sets the visibility of every card and the more button, so no row keeps stale
        // visibility from an earlier, longer list.
        if (items.isEmpty()) {
            firstCard.setVisibility(View.GONE);
            secondCard.setVisibility(View.GONE);
            thirdCard.setVisibility(View.GONE);
            fourthCard.setVisibility(View.GONE);
            fifthCard.setVisibility(View.GONE);
            sixthCard.setVisibility(View.GONE);
            seventhCard.setVisibility(View.GONE);
            eighthCard.setVisibility(View.GONE);
            ninthCard.setVisibility(View.GONE);
            moreButton.setVisibility(View.GONE);

        } else if (items.size() == 1) {
            firstCard.setVisibility(View.VISIBLE);
            secondCard.setVisibility(View.VISIBLE);
            firstTitle.setText(items.get(0).getTitle());
            firstSubtitle.setText(items.get(0).getUrl());

            thirdCard.setVisibility(View.GONE);
            fourthCard.setVisibility(View.GONE);
            fifthCard.setVisibility(View.GONE);
            sixthCard.setVisibility(View.GONE);
            seventhCard.setVisibility(View.GONE);
            eighthCard.setVisibility(View.GONE);
            ninthCard.setVisibility(View.GONE);
            moreButton.setVisibility(View.GONE);
        } else if (items.size() == 2) {
            firstCard.setVisibility(View.VISIBLE);
            secondCard.setVisibility(View.VISIBLE);
            firstTitle.setText(items.get(0).getTitle());
            firstSubtitle.setText(items.get(0).getUrl());
            thirdCard.setVisibility(View.VISIBLE);
            secondTitle.setText(items.get(1).getTitle());
            secondSubtitle.setText(items.get(1).getUrl());

            fourthCard.setVisibility(View.GONE);
            fifthCard.setVisibility(View.GONE);
            sixthCard.setVisibility(View.GONE);
            seventhCard.setVisibility(View.GONE);
            eighthCard.setVisibility(View.GONE);
            ninthCard.setVisibility(View.GONE);
            moreButton.setVisibility(View.GONE);
        } else if (items.size() == 3) {
            firstCard.setVisibility(View.VISIBLE);
            secondCard.setVisibility(View.VISIBLE);
            firstTitle.setText(items.get(0).getTitle());
            firstSubtitle.setText(items.get(0).getUrl());
            thirdCard.setVisibility(View.VISIBLE);
            secondTitle.setText(items.get(1).getTitle());
            secondSubtitle.setText(items.get(1).getUrl());
            fourthCard.setVisibility(View.VISIBLE);
            thirdTitle.setText(items.get(2).getTitle());
            thirdSubtitle.setText(items.get(2).getUrl());

            fifthCard.setVisibility(View.GONE);
            sixthCard.setVisibility(View.GONE);
            seventhCard.setVisibility(View.GONE);
            eighthCard.setVisibility(View.GONE);
            ninthCard.setVisibility(View.GONE);
            moreButton.setVisibility(View.GONE);
        } else if (items.size() == 4) {
            firstCard.setVisibility(View.VISIBLE);
            secondCard.setVisibility(View.VISIBLE);
            firstTitle.setText(items.get(0).getTitle());
            firstSubtitle.setText(items.get(0).getUrl());
            thirdCard.setVisibility(View.VISIBLE);
            secondTitle.setText(items.get(1).getTitle());
            secondSubtitle.setText(items.get(1).getUrl());
            fourthCard.setVisibility(View.VISIBLE);
            thirdTitle.setText(items.get(2).getTitle());
            thirdSubtitle.setText(items.get(2).getUrl());
            fifthCard.setVisibility(View.VISIBLE);
            fourthTitle.setText(items.get(3).getTitle());
            fourthSubtitle.setText(items.get(3).getUrl());

            sixthCard.setVisibility(View.GONE);
            seventhCard.setVisibility(View.GONE);
            eighthCard.setVisibility(View.GONE);
            ninthCard.setVisibility(View.GONE);
            moreButton.setVisibility(View.GONE);
        } else if (items.size() == 5) {
            firstCard.setVisibility(View.VISIBLE);
            secondCard.setVisibility(View.VISIBLE);
            firstTitle.setText(items.get(0).getTitle());
            firstSubtitle.setText(items.get(0).getUrl());
            thirdCard.setVisibility(View.VISIBLE);
            secondTitle.setText(items.get(1).getTitle());
            secondSubtitle.setText(items.get(1).getUrl());
            fourthCard.setVisibility(View.VISIBLE);
            thirdTitle.setText(items.get(2).getTitle());
            thirdSubtitle.setText(items.get(2).getUrl());
            fifthCard.setVisibility(View.VISIBLE);
            fourthTitle.setText(items.get(3).getTitle());
            fourthSubtitle.setText(items.get(3).getUrl());

            sixthCard.setVisibility(View.VISIBLE);
            fifthTitle.setText(items.get(4).getTitle());
            fifthSubtitle.setText(items.get(4).getUrl());

            seventhCard.setVisibility(View.GONE);
            eighthCard.setVisibility(View.GONE);
            ninthCard.setVisibility(View.GONE);
            moreButton.setVisibility(View.GONE);
        } else if (items.size() == 6) {
            firstCard.setVisibility(View.VISIBLE);
            secondCard.setVisibility(View.VISIBLE);
            firstTitle.setText(items.get(0).getTitle());
            firstSubtitle.setText(items.get(0).getUrl());
            thirdCard.setVisibility(View.VISIBLE);
            secondTitle.setText(items.get(1).getTitle());
            secondSubtitle.setText(items.get(1).getUrl());
            fourthCard.setVisibility(View.VISIBLE);
            thirdTitle.setText(items.get(2).getTitle());
            thirdSubtitle.setText(items.get(2).getUrl());
            fifthCard.setVisibility(View.VISIBLE);
            fourthTitle.setText(items.get(3).getTitle());
            fourthSubtitle.setText(items.get(3).getUrl());

            sixthCard.setVisibility(View.VISIBLE);
            fifthTitle.setText(items.get(4).getTitle());
            fifthSubtitle.setText(items.get(4).getUrl());
            seventhCard.setVisibility(View.VISIBLE);
            sixthTitle.setText(items.get(5).getTitle());
            sixthSubtitle.setText(items.get(5).getUrl());

            eighthCard.setVisibility(View.GONE);
            ninthCard.setVisibility(View.GONE);
            moreButton.setVisibility(View.GONE);
        } else if (items.size() == 7) {
            firstCard.setVisibility(View.VISIBLE);
            secondCard.setVisibility(View.VISIBLE);
            firstTitle.setText(items.get(0).getTitle());
            firstSubtitle.setText(items.get(0).getUrl());
            thirdCard.setVisibility(View.VISIBLE);
            secondTitle.setText(items.get(1).getTitle());
            secondSubtitle.setText(items.get(1).getUrl());
            fourthCard.setVisibility(View.VISIBLE);
            thirdTitle.setText(items.get(2).getTitle());
            thirdSubtitle.setText(items.get(2).getUrl());
            fifthCard.setVisibility(View.VISIBLE);
            fourthTitle.setText(items.get(3).getTitle());
            fourthSubtitle.setText(items.get(3).getUrl());

            sixthCard.setVisibility(View.VISIBLE);
            fifthTitle.setText(items.get(4).getTitle());
            fifthSubtitle.setText(items.get(4).getUrl());
            seventhCard.setVisibility(View.VISIBLE);
            sixthTitle.setText(items.get(5).getTitle());
            sixthSubtitle.setText(items.get(5).getUrl());
            eighthCard.setVisibility(View.VISIBLE);
            seventhTitle.setText(items.get(6).getTitle());
            seventhSubtitle.setText(items.get(6).getUrl());

            ninthCard.setVisibility(View.GONE);
            moreButton.setVisibility(View.GONE);
        } else {
            // Covers eight or more items: only items[0] to items[7] are shown, so with 12 items
            // the last four are reached only through moreButton.
            firstCard.setVisibility(View.VISIBLE);
            secondCard.setVisibility(View.VISIBLE);
            firstTitle.setText(items.get(0).getTitle());
            firstSubtitle.setText(items.get(0).getUrl());
            thirdCard.setVisibility(View.VISIBLE);
            secondTitle.setText(items.get(1).getTitle());
            secondSubtitle.setText(items.get(1).getUrl());
            fourthCard.setVisibility(View.VISIBLE);
            thirdTitle.setText(items.get(2).getTitle());
            thirdSubtitle.setText(items.get(2).getUrl());
            fifthCard.setVisibility(View.VISIBLE);
            fourthTitle.setText(items.get(3).getTitle());
            fourthSubtitle.setText(items.get(3).getUrl());

            sixthCard.setVisibility(View.VISIBLE);
            fifthTitle.setText(items.get(4).getTitle());
            fifthSubtitle.setText(items.get(4).getUrl());
            seventhCard.setVisibility(View.VISIBLE);
            sixthTitle.setText(items.get(5).getTitle());
            sixthSubtitle.setText(items.get(5).getUrl());
            eighthCard.setVisibility(View.VISIBLE);
            seventhTitle.setText(items.get(6).getTitle());
            seventhSubtitle.setText(items.get(6).getUrl());
            ninthCard.setVisibility(View.VISIBLE);
            eighthTitle.setText(items.get(7).getTitle());
            eighthSubtitle.setText(items.get(7).getUrl());

            moreButton.setVisibility(View.VISIBLE);
        }

        // With items, emptyView is hidden and its minimum height reset. With no items and the
        // banner showing, it is shown with a minimum height of one eighth of the screen, so a
        // 1600-pixel screen gives 200. With no items and no banner, emptyView is left as it was.
        if (!items.isEmpty()) {
            emptyView.setMinimumHeight(0);
            emptyView.setVisibility(View.GONE);
        } else if (bannerView.getVisibility() == View.VISIBLE) {
            emptyView.setVisibility(View.VISIBLE);
            emptyView.setMinimumHeight(AppUtils.getScreenHeight(getContext()) / 8);
        }
    }

    // Loads the history on the calling thread and shows it on the UI thread.
    private void reload() {
        // The result is held in a final local so the UI-thread runnable can pass it to showItems.
        // The cast requires the context to be HostActivity.
        final List<HistoryItem> history = HistoryStore.getInstance().getHistory(getContext());
        ((HostActivity) getContext()).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showItems(history);
            }
        });
    }

    private void deleteItem(HistoryItem item) {
        // Runs on the background thread started by onMenuItemSelected, so reloadHistory schedules
        // yet another background load rather than updating views here.
        HistoryStore.getInstance().removeHistoryItem(getContext(), item.getUrl());
        reloadHistory();
    }

    private boolean onMenuItemSelected(int position, MenuItem item) {
        // position was fixed when the menu was built. The list can shrink before the user picks an
        // option, so out-of-range indexes are refused.
        if (position >= items.size()) {
            return false;
        }
        // The entry is read when the option is picked, not when the menu was opened.
        HistoryItem historyItem = items.get(position);
        if (item.getItemId() == MENU_VIEW) {
            ((HostActivity) getContext()).loadUrl(historyItem.getUrl(), true);
        } else if (item.getItemId() == MENU_DELETE) {
            // Store access is kept off the UI thread; historyItem is captured for the background task.
            BackgroundExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    deleteItem(historyItem);
                }
            });
        } else if (item.getItemId() == MENU_SHARE) {
            ((HostActivity) getContext()).shareUrl(historyItem.getTitle(), historyItem.getUrl());
        }
        // Any in-range pick reports the click as handled, even if its id matches none of the three
        // options.
        return true;
    }

    private void showItemMenu(View anchor, int position) {
        // All three items use order 0, so they appear in insertion order: open, delete, share. The
        // lambda captures position for the later selection.
        PopupMenu menu = new PopupMenu(getContext(), anchor);
        menu.getMenu().add(0, MENU_VIEW, 0, getContext().getString(StringIds.menuOpen));
        menu.getMenu().add(0, MENU_DELETE, 0, getContext().getString(StringIds.menuDelete));
        menu.getMenu().add(0, MENU_SHARE, 0, getContext().getString(StringIds.menuShare));

        menu.setOnMenuItemClickListener(item -> onMenuItemSelected(position, item));

        menu.show();
    }

    /**
     * Unlike onHelpClick, this hides the banner without clearing or saving the first-run flag, so
     * the banner returns the next time init runs. The grid is rebuilt even when init returned
     * early and bannerView is null.
     */
    public void hideBanner() {
        if (bannerView != null) {
            bannerView.setVisibility(View.GONE);
        }
        rebuildGridItems();
    }

    public void applyTheme(Activity activity) {
        if (container != null) {
            // A resource id of 0 removes the background; the theme applier then runs on the
            // container either way.
            if (AppConfig.hasHomeBackground(getContext())) {
                container.setBackgroundResource(DimenIds.homeBackground);
            } else {
                container.setBackgroundResource(0);
            }
            ThemeUtils.themeApplier.applyTheme(activity, container);
        }
    }

    public void reloadHistory() {
        // A null firstCard means init returned early, so there are no views to fill.
        if (firstCard == null) {
            return;
        }
        // Safe to call from any thread, since it only schedules work: loading runs on the executor
        // and reload posts showItems to the UI thread.
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                reload();
            }
        });
    }

    public void setContainerVisible(boolean visible) {
        // Only the inner container is hidden; the ScrollView itself stays visible.
        if (container != null) {
            container.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    public void rebuildGridItems() {
        // Cards are added in a fixed order, and any factory that returns null is skipped. The grid
        // positions used by onItemClick therefore shift, so with no share card the primary card
        // moves up one slot.
        gridItems.clear();

        Card website = CardFactory.createSecondaryCard(getContext());
        if (website != null) {
            gridItems.add(website);
        }
        Card smm = CardFactory.createTertiaryCard(getContext());
        if (smm != null) {
            gridItems.add(smm);
        }

        Card share = CardFactory.createShareCard(getContext());
        if (share != null) {
            gridItems.add(share);
        }
        Card messanger = CardFactory.createPrimaryCard(getContext());
        if (messanger != null) {
            gridItems.add(messanger);
        }

        Card downloader = CardFactory.createNotifyCard(getContext());
        if (downloader != null) {
            gridItems.add(downloader);
        }

        Card board = CardFactory.createPromoCardOf(getContext(), DimenIds.promoCardImage);
        if (board != null) {
            gridItems.add(board);
        }

        Card rating = CardFactory.createRateCard(getContext());
        if (rating != null) {
            gridItems.add(rating);
        }

        // The extra cards appear only when this check passes. The feedback card also needs
        // BundleFileStore.disabled to be false, and the promo cards need a limit of exactly 0.
        if (LinkOpener.isFlagged(getContext())) {
            Card feedbackCard = CardFactory.createFeedbackCard(getContext());
            if (feedbackCard != null && !BundleFileStore.disabled) {
                gridItems.add(feedbackCard);
            }

            if (AppSettings.getInstance(getContext()).getLimit() == 0) {
                if (AppConfig.QUATERNARY_PATH_ENTRY(getContext()) && AppUtils.isUpgradeEligible(getContext())) {
                    // Built inline with an empty URL and type 6, which onItemClick turns into a
                    // purchase request rather than a page load.
                    gridItems.add(new Card(getContext().getString(MessageStringIds.promoTitle),
                            DrawableRes.promoIcon, "", 6));
                }

                Card video = CardFactory.createPromoCard(getContext());
                if (video != null) {
                    gridItems.add(video);
                }
            }
        }

        // Called on every rebuild so the grid redraws from the refilled list; the callers here all
        // run on the UI thread.
        gridAdapter.notifyDataSetChanged();
    }
}
