/*
 * Maps each layout resource of the generated R class to a constant, one per layout, so code can
 * name layouts without importing R. The values are fixed at build time, so a constant exists only
 * while its layout resource does.
 */
package app.res;

import all.video.downloader.allvideodownloader.R;

public final class LayoutIds {
    /**
     * The first group covers the splash, host and home layouts, including the tabbed home and its
     * thumbnail item.
     */
    public static final int splashLayout = R.layout.splash_layout;
    public static final int activityHost = R.layout.activity_host;
    public static final int homeView = R.layout.home_view;
    public static final int viewTabbedHome = R.layout.view_tabbed_home;
    public static final int viewBookmarkList = R.layout.view_bookmark_list;
    public static final int dialogEditBookmark = R.layout.dialog_edit_bookmark;
    public static final int itemBookmark = R.layout.item_bookmark;
    public static final int itemHomeThumb = R.layout.item_home_thumb;
    public static final int fragmentGuidePage = R.layout.fragment_guide_page;
    /**
     * Ids such as activity_help and loading_dialog keep the resource's own snake-case name, unlike
     * the camel-case constants around them. Both styles are plain int ids.
     */
    public static final int activity_help = R.layout.activity_help;
    public static final int activity_history = R.layout.activity_history;
    public static final int itemHistory = R.layout.item_history;
    public static final int loading_dialog = R.layout.loading_dialog;
    public static final int guideDialog = R.layout.guide_dialog;
    public static final int miniGuideDialog = R.layout.mini_guide_dialog;
    /**
     * The dialog layouts here are separate from the URL and rename dialogs, whose ids live in
     * app.resources.LayoutRes.
     */
    public static final int confirmDialog = R.layout.confirm_dialog;
    public static final int musicPromoDialog = R.layout.music_promo_dialog;
    public static final int webFallbackDialog = R.layout.web_fallback_dialog;
    public static final int activityFeedback = R.layout.activity_feedback;
    public static final int browserTab = R.layout.browser_tab;
    public static final int emptyState = R.layout.empty_state;
    public static final int loginState = R.layout.login_state;
    public static final int videoLoadingProgress = R.layout.video_loading_progress;
    public static final int dialogHttpAuth = R.layout.dialog_http_auth;
    public static final int dialogInput = R.layout.dialog_input;
    public static final int itemSuggestion = R.layout.item_suggestion;
    /**
     * The files group holds the activity, its two fragments and the row and menu layouts they list
     * with.
     */
    public static final int activity_files = R.layout.activity_files;
    public static final int fragment_files = R.layout.fragment_files;
    public static final int downloadItem = R.layout.download_item;
    public static final int fragmentFileList = R.layout.fragment_file_list;
    public static final int itemRecord = R.layout.item_record;
    public static final int bottomSheetRecordMenu = R.layout.bottom_sheet_record_menu;
    public static final int itemFileSelect = R.layout.item_file_select;
    public static final int itemText = R.layout.item_text;
    public static final int itemTextRecycler = R.layout.item_text_recycler;
    public static final int fragmentPlaceholder = R.layout.fragment_placeholder;
    public static final int activityImagePre = R.layout.activity_image_pre;
    public static final int activityPlayer = R.layout.activity_player;
    public static final int activitySettings = R.layout.activity_settings;
    /**
     * The two notification layouts are separate ids, one for a download in progress and one for a
     * completed download.
     */
    public static final int notificationProgress = R.layout.notification_progress;
    public static final int notificationCompleted = R.layout.notification_completed;
    public static final int permissionDialog = R.layout.permission_dialog;
    public static final int permissionSettingsDialog = R.layout.permission_settings_dialog;
}
