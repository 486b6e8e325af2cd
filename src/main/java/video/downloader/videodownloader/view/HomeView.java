/*
 * Builds the home tab of the start page, a scroll view that holds a grid of shortcut tiles and a
 * list of recent history rows. The constructors fill both through loadSites and loadHistory, and
 * they are filled again after deletes, a full clear, a help dismissal and calls from NativeView.
 * Tile taps branch on SiteItem type to open screens, dialogs, links, a purchase or a URL. History
 * taps load the URL, and the adapter's action listener opens, deletes or bookmarks a row.
 * historyItems and siteItems are owned here and shared with the adapters, so each refresh clears
 * and refills them in place and then notifies.
 */
package video.downloader.videodownloader.view;

import all.video.downloader.allvideodownloader.R;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.supprot.design.widgit.view.AtMostGridView;
import android.supprot.design.widgit.view.AtMostListView;
import android.supprot.design.widgit.vo.SiteItem;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;

import dev.in.status.activity.StatusSaverActivity;

import java.util.ArrayList;
import java.util.List;

import unnamed.AppUtils;
import unnamed.BackgroundTask;
import unnamed.BrowserData;
import unnamed.EventLogger;
import unnamed.FeedbackDialog;
import unnamed.HistoryAdLoader;
import unnamed.HistoryItem;
import unnamed.HistoryRepository;
import unnamed.HomeSites;
import unnamed.Preferences;
import unnamed.PromoHelper;
import unnamed.RemoteConfig;
import unnamed.ResultCallback;
import unnamed.SiteConfig;
import unnamed.TaskAction;
import unnamed.TaskCallback;
import unnamed.TaskEmitter;
import unnamed.TaskSchedulers;
import unnamed.WebPageDialog;

import video.downloader.videodownloader.activity.BrowserActivity;
import video.downloader.videodownloader.five.activity.HelpActivity;

public class HomeView extends ScrollView
{
    /**
     * Set by the owner; tile and history taps load URLs through it, so it must be assigned before
     * those taps.
     */
    public NativeView nativeView;
    private SiteAdapter siteAdapter;
    private HistoryAdapter historyAdapter;
    private View emptyLayout;
    private AtMostListView listView;
    private AtMostGridView gridView;
    /**
     * The HistoryAdapter reads this same instance, so refill it in place and call
     * notifyDataSetChanged rather than reassigning it.
     */
    private ArrayList<HistoryItem> historyItems = new ArrayList<>();
    /**
     * Shared with SiteAdapter in the same way as historyItems.
     */
    private ArrayList<SiteItem> siteItems = new ArrayList<>();
    private View historyLayout;
    private View moreButton;
    private View helpLayout;

    public HomeView(Context context)
    {
        super(context);
        initViews();
    }

    public HomeView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        initViews();
    }

    public HomeView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    /**
     * Builds, but does not start, a task that clears stored browser history and completes, or
     * reports an error when no context is available; the subscriber picks the threads.
     */
    @NonNull
    private BackgroundTask createClearHistoryTask()
    {
        return BackgroundTask.create(new TaskAction()
        {
            @Override
            public void run(@NonNull TaskEmitter emitter)
            {
                if (getContext() != null) {
                    BrowserData.clearHistory(getContext());
                    emitter.complete();
                } else {
                    emitter.onError(new RuntimeException("Activity was null in clearHistory"));
                }
            }
        });
    }



    /**
     * The No button does nothing. On yes, the visible list is emptied at once, before storage is
     * cleared, and loadHistory runs after completion so the screen matches what was actually
     * stored.
     */
    private void showClearHistoryDialog()
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle(getContext().getResources().getString(R.string.title_clear_history));
        builder.setMessage(getContext().getResources().getString(R.string.dialog_history))
               .setPositiveButton(getContext().getResources().getString(R.string.action_yes),
                       new DialogInterface.OnClickListener()
                       {
                           public void onClick(DialogInterface dialog, int id)
                           {
                               // Reset the UI right away instead of waiting for the background
                               // clear: no rows, no more button, no history section, and the empty
                               // state shown.
                               historyItems.clear();
                               historyAdapter.notifyDataSetChanged();
                               moreButton.setVisibility(GONE);
                               emptyLayout.setVisibility(VISIBLE);
                               historyLayout.setVisibility(GONE);
                               BackgroundTask task = createClearHistoryTask();
                               // The clear runs on the io scheduler and completion comes back on
                               // main, because loadHistory changes views.
                               task.subscribeOn(TaskSchedulers.io());
                               task.observeOn(TaskSchedulers.main());
                               task.subscribe(new TaskCallback() {
                                   @Override
                                   public void onComplete() {
                                       loadHistory();
                                   }
                               });
                           }
                       })
               .setNegativeButton(getContext().getResources().getString(R.string.action_no), null)
               .show();
    }

    /**
     * Shared by all three constructors. The adapters are created before loadSites and loadHistory
     * run at the end, because both notify them.
     */
    private void initViews()
    {
        if (getContext() == null)
        {
            return;
        }

        inflate(getContext(), R.layout.fragment_home, this);

        listView = (AtMostListView) findViewById(R.id.list_view);
        emptyLayout = findViewById(R.id.empty_layout);
        ImageView gifImageView = (ImageView) findViewById(R.id.tv_empty);
        // Glide gets the drawable id boxed as an Integer, which it loads as a resource into the
        // empty-state image.
        Glide.with(getContext()).load(Integer.valueOf(R.drawable.no_history)).into(gifImageView);
        historyLayout = findViewById(R.id.rl_history);
        gridView = (AtMostGridView) findViewById(R.id.gv_website);
        siteAdapter = new SiteAdapter(getContext(), siteItems);
        gridView.setAdapter(siteAdapter);

        historyAdapter = new HistoryAdapter(getContext(), historyItems, false);
        listView.setAdapter(historyAdapter);
        historyAdapter.setOnItemActionListener(new HistoryAdapter.OnItemActionListener()
        {
            @Override
            public void onItemAction(final int position, int action)
            {
                // Ignores a tap whose position no longer exists, for example position 5 after the
                // list shrank to 3 rows.
                if (position >= historyItems.size())
                {
                    return;
                }
                HistoryItem historyItem = historyItems.get(position);
                // Open and bookmark cast the context directly to BrowserActivity, so this view has
                // to be hosted by that activity for these actions.
                if (action == HistoryAdapter.ACTION_OPEN)
                {
                    ((BrowserActivity) getContext()).openUrl(historyItem.getUrl(), true);
                }
                else if (action == HistoryAdapter.ACTION_DELETE)
                {
                    // Deletes by URL rather than by position, in the background, then reloads so
                    // the placeholder, the more button and the empty state are worked out again.
                    BackgroundTask task = HistoryRepository.deleteHistory(historyItem.getUrl());
                    task.subscribeOn(TaskSchedulers.io());
                    task.observeOn(TaskSchedulers.main());
                    task.subscribe(new TaskCallback()
                    {
                        @Override
                        public void onComplete()
                        {
                            loadHistory();
                        }
                    });
                }
                else if (action == HistoryAdapter.ACTION_BOOKMARK)
                {
                    ((BrowserActivity) getContext()).addBookmark(historyItem.getTitle(), historyItem.getUrl());
                }
            }
        });

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // Same stale-position guard as the history actions.
                if (position >= siteItems.size())
                {
                    return;
                }
                // dispatch on the type of the tapped site tile
                int type = siteItems.get(position).getType();
                switch (type)
                {
                    // Opens StatusSaverActivity and logs the tap.
                    case 3:
                    {
                        getContext().startActivity(new Intent(getContext(), StatusSaverActivity.class));
                        EventLogger.log(getContext(), "new home", "click:WhatsApp");
                        break;
                    }
                    // The dialog cannot be cancelled by the user and is shown only when the
                    // context is an AppCompatActivity; otherwise it is built and dropped.
                    case 9:
                    {
                        WebPageDialog appsDialog = new WebPageDialog();
                        appsDialog.setUrl("https://moreapp.example/d2/index.html");
                        appsDialog.setLanguage(AppUtils.getLanguage(getContext()));
                        appsDialog.setCancelable(false);
                        appsDialog.setTitle(getContext().getString(R.string.family_apps));
                        appsDialog.setHeaderColor(PromoHelper.getInstance().getHeaderColor(getContext()));
                        if (getContext() instanceof AppCompatActivity)
                        {
                            appsDialog.show((AppCompatActivity) getContext());
                        }
                        break;
                    }
                    case 5:
                    {
                        // Loads the tile's URL through nativeView.
                        nativeView.loadUrl(siteItems.get(position).getUrl());
                        EventLogger.log(getContext(), "new home", "click:" + siteItems.get(position).getName());
                        break;
                    }
                    case 4:
                    {
                        // Uses the tile's link rather than its URL, and logs under a pro: prefix.
                        PromoHelper.getInstance().openLink(getContext(), siteItems.get(position).getLink());
                        EventLogger.log(getContext(), "new home", "pro:" + siteItems.get(position).getName());
                        break;
                    }
                    case 10:
                    {
                        new FeedbackDialog().show(getContext(), 0, "");
                        EventLogger.log(getContext(), "new home", "click feedback");
                        break;
                    }
                    case 6:
                    {
                        // Type 6 is what loadSites gives the remove-ad tile. The lifetime purchase
                        // starts only when the host is a BrowserActivity.
                        if (getContext() instanceof BrowserActivity)
                        {
                            ((BrowserActivity) getContext()).purchase("video.downloader.videodownloader.lifetime");
                        }
                        break;
                    }
                    // Any type not matched above does nothing.
                    default:
                        break;
                }
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // The URL "ad" marks the placeholder row that loadHistory inserts, so tapping it
                // loads nothing.
                if (position >= historyItems.size() || historyItems.get(position).getUrl().equals("ad"))
                {
                    return;
                }
                nativeView.loadUrl(historyItems.get(position).getUrl());
            }
        });

        // The delete icon always asks for confirmation before anything is cleared.
        findViewById(R.id.iv_delete).setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                EventLogger.log(getContext(), "start page", "click history delete");
                showClearHistoryDialog();
            }
        });

        moreButton = findViewById(R.id.tv_more);
        moreButton.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                EventLogger.log(getContext(), "start page", "click history more");
                // Unlike the adapter actions, this cast is checked, so a different host just
                // ignores the tap.
                if (getContext() instanceof BrowserActivity)
                {
                    ((BrowserActivity) getContext()).showHistory();
                }
            }
        });

        helpLayout = findViewById(R.id.help_layout);
        // The help banner shows only while the preference asks for it.
        if (Preferences.getInstance(getContext()).shouldShowHelp())
        {
            helpLayout.setVisibility(VISIBLE);
            helpLayout.setOnClickListener(new OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // The flag is turned off and saved before loadSites runs, so the rebuilt grid
                    // already counts help as dismissed and adds the feedback tile.
                    Preferences.getInstance(getContext()).setShowHelp(false);
                    Preferences.getInstance(getContext()).save(getContext());
                    helpLayout.setVisibility(View.GONE);
                    loadSites();
                    EventLogger.log(getContext(), "main page", "click help button");
                    getContext().startActivity(new Intent(getContext(), HelpActivity.class));
                }
            });
        }
        else
        {
            helpLayout.setVisibility(GONE);
        }
        // Initial fill. Both calls return data into the adapters created above.
        loadSites();
        loadHistory();
        EventLogger.log(getContext(), "start page", "show home page");
    }

    /**
     * NativeView.refreshHome calls this. It hides the banner if it was inflated, then rebuilds the
     * tiles so they follow the current help preference.
     */
    public void hideHelpLayout()
    {
        if (helpLayout != null)
        {
            helpLayout.setVisibility(GONE);
        }
        loadSites();
    }

    /**
     * Does nothing when initViews returned before creating the adapter. Otherwise it queries all
     * stored history, and each result replaces historyItems completely, so repeated calls do not
     * pile up rows.
     */
    public void loadHistory()
    {
        if (historyAdapter == null)
        {
            return;
        }
        HistoryRepository.queryAll().subscribe(new ResultCallback<List<HistoryItem>>()
        {
            @Override
            public void onResult(@Nullable List<HistoryItem> list)
            {
                historyItems.clear();
                historyItems.addAll(list);
                // placeholder entry where the adapter shows an ad
                if (HistoryAdLoader.getInstance().hasAd())
                {
                    // With two or more rows the placeholder goes at index 1, just after the first
                    // row. With fewer it is appended, so 0 rows gives [ad] and 1 row gives [row,
                    // ad].
                    if (list.size() > 1)
                    {
                        historyItems.add(1, new HistoryItem("ad", ""));
                    }
                    else
                    {
                        historyItems.add(new HistoryItem("ad", ""));
                    }
                }
                historyAdapter.notifyDataSetChanged();

                // This counts list.size(), the real rows without the placeholder. For example, 7
                // rows plus an ad makes 8 items, but the more button stays hidden; 8 real rows
                // show it.
                if (list.size() < 8)
                {
                    moreButton.setVisibility(GONE);
                }
                else
                {
                    moreButton.setVisibility(VISIBLE);
                }
                // The history section depends on real rows, but the empty state depends on
                // historyItems with the placeholder. So with 0 rows and an ad ready, both the
                // section and the empty state end up hidden.
                if (list.size() > 0)
                {
                    historyLayout.setVisibility(VISIBLE);
                }
                else
                {
                    historyLayout.setVisibility(GONE);
                }
                if (historyItems.size() > 0)
                {
                    emptyLayout.setVisibility(GONE);
                }
                else
                {
                    emptyLayout.setVisibility(VISIBLE);
                }
            }
        });
    }

    /**
     * Rebuilds the grid in a fixed order, and each HomeSites getter returning null simply leaves
     * out its tile. It runs from initViews, hideHelpLayout, the help tap and NativeView.loadSites.
     */
    public void loadSites()
    {
        siteItems.clear();
        SiteItem pro = HomeSites.getProItem(getContext());
        if (pro != null)
        {
            siteItems.add(pro);
        }

        SiteItem whatsapp = HomeSites.getWhatsAppItem(getContext());
        if (whatsapp != null)
        {
            siteItems.add(whatsapp);
        }

        SiteItem more = HomeSites.getMoreItem(getContext());
        if (more != null)
        {
            siteItems.add(more);
        }

        SiteItem buySub = HomeSites.getBuySubItem(getContext());
        if (buySub != null)
        {
            siteItems.add(buySub);
        }

        SiteItem free = HomeSites.getFreeItem(getContext());
        if (free != null)
        {
            siteItems.add(free);
        }

        SiteItem feedback = HomeSites.getFeedbackItem(getContext());
        if (feedback != null)
        {
            siteItems.add(feedback);
        }

        // The family, extra, remove-ad and last HomeSites tiles are added only when SiteConfig
        // enables the extended list.
        if (SiteConfig.isExtendedListEnabled(getContext()))
        {
            SiteItem familyApps = HomeSites.getFamilyAppsItem(getContext());
            if (familyApps != null)
            {
                siteItems.add(familyApps);
            }
            // Within that block, the extra sites, remove-ad and the last HomeSites tile also
            // require home mode 0.
            if (Preferences.getInstance(getContext()).getHomeMode() == 0)
            {
                ArrayList<SiteItem> extra = HomeSites.getExtraItems(getContext());
                if (extra.size() > 0)
                {
                    siteItems.addAll(extra);
                }
                // Built here with type 6, which the grid click handler turns into the lifetime
                // purchase. It needs both the remote flag and permission to show ads.
                if (RemoteConfig.isRemoveAdEnabled(getContext()) && AppUtils.canShowAds(getContext()))
                {
                    siteItems.add(new SiteItem(getContext().getString(R.string.remove_ad), R.drawable.icon_remove_ad, "", 6));
                }

                SiteItem facebook = HomeSites.getFacebookItem(getContext());
                if (facebook != null)
                {
                    siteItems.add(facebook);
                }
            }
        }

        // Type 10 opens the feedback dialog in the grid handler. This tile appears only once help
        // is no longer shown.
        if (!Preferences.getInstance(getContext()).shouldShowHelp()) {
            SiteItem bookmarkItem = new SiteItem();
            bookmarkItem.setName(getContext().getString(R.string.feedback));
            bookmarkItem.setType(10);
            bookmarkItem.setIconRes(R.drawable.ic_website_feedback);
            siteItems.add(bookmarkItem);
        }
        siteAdapter.notifyDataSetChanged();
    }

}
