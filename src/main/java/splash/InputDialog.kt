/*
 * A dialog where the user types an address or search text, picks from suggestions, and has the
 * result loaded into the given LightningView. Each text change starts filterSuggestions on a
 * background dispatcher. It gathers history, top-site and site suggestions, then swaps the
 * dialog's three lists on the UI thread. The nested SuggestionAdapter holds those same list
 * objects and shows them back to back in the order history, top, remote. Enter, an IME action or a
 * suggestion click all go through loadUrl, which resolves the input, loads it, dismisses the
 * dialog and may show an ad or open the page externally.
 */
package splash

import android.content.Context
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.AdapterView
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView
import androidx.appcompat.app.AppCompatDialog
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import app.adloader.RewardedAdLoader
import app.browser.LightningView
import app.download2.AppConfig
import app.image.ImageLoader
import app.history.HistoryItem
import app.res.DimenIds
import app.res.LayoutIds
import app.res.StringIds
import app.res.StyleIds
import app.res.ViewIds
import app.suggest.SiteSuggestions
import app.support.SupportChecker
import app.util.AppConfig as UtilAppConfig
import app.util.CommonUtils
import app.util.UrlResolver
import data.HistoryStore
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import tabs.HostActivity
import video.downloader.videodownloader.view.BackAwareEditText
import java.util.Locale

/**
 * The url argument is the current page address; it is written into the input on show unless it is
 * empty or about:blank.
 */
class InputDialog(
    private val activity: HostActivity,
    private val lightningView: LightningView,
    private val url: String
) : AppCompatDialog(activity, StyleIds.inputDialog) {

    /**
     * These stay null until onCreate finds them, so handlers reach them through safe calls or
     * after a null check.
     */
    private var dialogEditText: BackAwareEditText? = null
    private var listView: ListView? = null
    private var suggestionAdapter: SuggestionAdapter? = null

    /**
     * These three list objects are handed by reference to SuggestionAdapter, so they must keep
     * their identity and only be refilled, which filterSuggestions does solely on the UI thread
     * before calling notifyDataSetChanged.
     */
    private val historyList = ArrayList<HistoryItem>()
    private val topList = ArrayList<HistoryItem>()
    private val remoteList = ArrayList<HistoryItem>()


    /**
     * Clearing FLAG_ALT_FOCUSABLE_IM lets this window work with the soft keyboard in the normal
     * way, which the edit text needs.
     */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        val window = window
        window?.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The SDK level is read once and used only for the window-insets branch below.
        val sdkVersion = Build.VERSION.SDK_INT

        // Let the window draw a white status bar
        window?.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        window?.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        window?.setStatusBarColor(Color.WHITE)

        // Reset the system UI visibility flags
        window?.decorView?.setSystemUiVisibility(0)

        setContentView(LayoutIds.dialogInput)



        // From API 35 on, the root's margins are set from the insets instead of relying on the
        // window to fit the content.
        if (sdkVersion >= 35) {
            val rootView = findViewById<View>(ViewIds.rootLayout)!!
            // Keep the content clear of the status bar and of the keyboard or navigation bar
            ViewCompat.setOnApplyWindowInsetsListener(rootView) { _, insets ->
                val systemBars = insets.getInsets(WindowInsetsCompat.Type.statusBars())
                val nav = insets.getInsets(WindowInsetsCompat.Type.navigationBars())
                val ime = insets.getInsets(WindowInsetsCompat.Type.ime())

                // The keyboard inset takes the nav-bar inset's place rather than being added to
                // it, e.g. ime 900 and nav 48 give a bottom margin of 900, while a closed keyboard
                // (ime 0) gives 48.
                val bottomPadding =
                    if (ime.bottom > 0) ime.bottom else nav.bottom

                val params = rootView.layoutParams as ViewGroup.MarginLayoutParams
                params.setMargins(0, systemBars.top, 0, bottomPadding)
                rootView.layoutParams = params

                // Returning CONSUMED stops the insets from reaching child views, so they do not
                // pad a second time.
                WindowInsetsCompat.CONSUMED
            }
        }

        val googleText = findViewById<TextView>(ViewIds.googleText)
        val amazonText = findViewById<TextView>(ViewIds.amazonText)
        val boxBackgroundText = findViewById<TextView>(ViewIds.boxBackgroundText)
        val twitterText = findViewById<TextView>(ViewIds.twitterText)
        val bingText = findViewById<TextView>(ViewIds.bingText)
        val dotText = findViewById<TextView>(ViewIds.dotText)
        val duckText = findViewById<TextView>(ViewIds.duckText)
        val ytdText = findViewById<TextView>(ViewIds.ytdText)

        // Every shortcut chip shares this listener, which appends the chip's own text and moves
        // the cursor to the end, e.g. "abc" plus a chip reading ".com" gives "abc.com" with the
        // cursor at 7.
        val clickListener = View.OnClickListener { v ->
            val txt = (v as TextView).text.toString()
            val view = dialogEditText ?: return@OnClickListener
            view.append(txt)
            view.setSelection(view.length())
        }

        googleText?.setOnClickListener(clickListener)
        amazonText?.setOnClickListener(clickListener)
        boxBackgroundText?.setOnClickListener(clickListener)
        twitterText?.setOnClickListener(clickListener)
        bingText?.setOnClickListener(clickListener)
        dotText?.setOnClickListener(clickListener)
        duckText?.setOnClickListener(clickListener)
        ytdText?.setOnClickListener(clickListener)

        dialogEditText = findViewById(ViewIds.inputEditText)

        // A hardware Enter key-down loads the current text; returning true marks the key as
        // handled.
        dialogEditText?.setOnKeyListener { _, keyCode, event ->
            if (keyCode == KeyEvent.KEYCODE_ENTER && event.action == KeyEvent.ACTION_DOWN) {
                loadUrl(dialogEditText!!.text.toString())
                return@setOnKeyListener true
            }
            false
        }

        if (dialogEditText != null) {
            dialogEditText!!.setOnEditorActionListener(object : TextView.OnEditorActionListener  {

                override fun  onEditorAction(v: TextView?, actionId : Int, event : KeyEvent?) : Boolean {
                    try {
                        // Because && binds tighter than ||, an Enter key event counts only when
                        // the event is non-null, while any of the five listed IME actions counts
                        // alone; any exception is printed and false returned.
                        if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_GO
                                || actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_SEND
                                || actionId == EditorInfo.IME_ACTION_NEXT || event != null
                                && event.keyCode == KeyEvent.KEYCODE_ENTER) {
                            loadUrl(dialogEditText!!.text.toString())
                            return true
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                    return false
                }
            })
        }

        if (dialogEditText != null) {
            dialogEditText!!.addTextChangedListener(object : TextWatcher {
                override fun afterTextChanged(s: Editable?) {
                }

                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                }

                // Each change starts its own coroutine, so several searches may overlap;
                // filterSuggestions drops results whose input no longer matches the field. Empty
                // text shows the google, amazon and boxBackground chips and hides dot, duck and
                // ytd; non-empty text does the reverse, and the twitter and bing chips are never
                // toggled.
                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                    if (s == null)
                        return
                    CoroutineScope(Dispatchers.Default).launch { filterSuggestions(s) }
                    if (s.isNotEmpty()) {
                        googleText?.visibility = View.GONE
                        amazonText?.visibility = View.GONE
                        boxBackgroundText?.visibility = View.GONE
                        dotText?.visibility = View.VISIBLE
                        duckText?.visibility = View.VISIBLE
                        ytdText?.visibility = View.VISIBLE
                    } else {
                        googleText?.visibility = View.VISIBLE
                        amazonText?.visibility = View.VISIBLE
                        boxBackgroundText?.visibility = View.VISIBLE
                        dotText?.visibility = View.GONE
                        duckText?.visibility = View.GONE
                        ytdText?.visibility = View.GONE
                    }
                }
            })
        }

        // The back callback of the edit text closes the dialog directly.
        dialogEditText?.setOnBackPressed {
            dismiss()
        }

        listView = findViewById(ViewIds.suggestionList)
        suggestionAdapter = SuggestionAdapter(activity, historyList, topList, remoteList)
        listView?.adapter = suggestionAdapter

        // The position is split over the three lists in the adapter's order. With history 2, top 3
        // and remote 4, position 4 maps to topList[2] and position 6 to remoteList[1]. Items
        // without a url, or whose url starts with the search prefix string, are loaded by title as
        // typed input. Only an item titled as the clipboard link passes openExternal as true.
        listView?.onItemClickListener = AdapterView.OnItemClickListener { _, _, position, _ ->
            val item = when {
                position < historyList.size -> historyList[position]
                position < historyList.size + topList.size -> topList[position - historyList.size]
                else -> remoteList[position - historyList.size - topList.size]
            }

            if (item.url == null || item.url.startsWith(activity.getString(StringIds.searchUrlPrefix))) {
                loadUrl(item.title)
            } else {
                val isSearch = TextUtils.equals(item.title, activity.getString(StringIds.clipboardLinkTitle))
                loadUrl(item.url, isSearch)
            }
        }

        findViewById<View>(ViewIds.closeButton)?.setOnClickListener {
            dismiss()
        }

        // On show the input gets focus, and a prefilled url is fully selected so that typing
        // replaces it. After a 350 ms delay the keyboard is requested and a first filter runs on
        // the url or on an empty string.
        setOnShowListener {
            dialogEditText?.requestFocus()
            val hasUrl = !(url.isNullOrEmpty() || url == "about:blank")

            if (hasUrl) {
                dialogEditText?.setText(url)
                dialogEditText?.selectAll()
            }

            dialogEditText?.postDelayed({
                val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                imm.showSoftInput(dialogEditText, InputMethodManager.SHOW_IMPLICIT)
                CoroutineScope(Dispatchers.Default).launch {
                    filterSuggestions(if (hasUrl) url else "")
                }
            }, 350)
        }
    }

    /**
     * Runs on a background dispatcher. The three lists are only changed inside runOnUiThread, so
     * the adapter never sees them mid-update, and only while the input is still the one searched,
     * so a search that ends after a later one does not replace its suggestions.
     */
    fun filterSuggestions(constraint: CharSequence) {
        // The exact text is kept so that the UI-thread step can compare it with the field and skip
        // stale results.
        val input = constraint.toString()
        var keyword = ""
        try {
            // The keyword is lowercased in the default locale and trimmed of characters at or
            // below a space, e.g. "  Foo.COM " gives "foo.com"; if this throws, keyword stays "".
            keyword = constraint.toString().lowercase(Locale.getDefault()).trim { it <= ' ' }
        } catch (e: Exception) {
        }

        // Only truly empty input takes this branch; input of spaces alone goes below with an empty
        // keyword, where loadBookmarkSuggestions returns nothing.
        if (constraint.isEmpty()) {
            val history = HistoryStore.getInstance().search(activity, keyword)
            val clipboard = CommonUtils.getClipboardText(activity)

            // Check the clipboard
            if (!TextUtils.isEmpty(clipboard) && CommonUtils.isValidUrl(clipboard)) {
                // A clipboard URL goes first in the list, with the clipboard icon type, so
                // bindView shows the clipboard placeholder and the click handler passes
                // openExternal as true for it.
                val item = HistoryItem(clipboard, activity.getString(StringIds.clipboardLinkTitle))
                item.type = DimenIds.iconClipboard

                history.add(0, item)
            }

            activity.runOnUiThread {
                // If the field changed while searching, e.g. "ab" finished after "abc" was typed,
                // these results are discarded.
                if (input != dialogEditText?.text.toString()) return@runOnUiThread
                historyList.clear()
                topList.clear()
                remoteList.clear()
                historyList.addAll(history)
                suggestionAdapter?.notifyDataSetChanged()
            }
        } else {
            // All lookups run here, on the background thread; only the ready lists are handed to
            // the UI thread, and site suggestions are skipped when disabled.
            val topResults = loadBookmarkSuggestions(keyword)
            val historyResults = HistoryStore.getInstance().search(activity, keyword)
            val siteList = ArrayList<HistoryItem>()
            if (!SiteSuggestions.isDisabled()) {
                siteList.addAll(SiteSuggestions.find(keyword, activity))
            }

            activity.runOnUiThread {
                if (input != dialogEditText?.text.toString()) return@runOnUiThread
                historyList.clear()
                topList.clear()
                remoteList.clear()

                // Add top suggestions
                topList.addAll(topResults)

                // Add search history
                historyList.addAll(historyResults)

                // Add remote suggestions
                if (siteList.isNotEmpty()) {
                    remoteList.addAll(siteList)
                }

                suggestionAdapter?.notifyDataSetChanged()
            }
        }
    }


    /**
     * The adapter shares the dialog's lists and indexes them as one sequence: history first, then
     * top sites, then remote suggestions. getItem returns the position itself, so the click
     * handler maps positions to items on its own.
     */
    class SuggestionAdapter(
        private val activity: HostActivity,
        private var historyList: ArrayList<HistoryItem>,
        private var topSiteList: ArrayList<HistoryItem>,
        private var suggestionList: ArrayList<HistoryItem>
    ) :
        BaseAdapter() {

        /**
         * The row count is the sum of the three lists, matching the index ranges in bindView and
         * the click handler.
         */
        override fun getCount(): Int {
            return historyList.size + topSiteList.size + suggestionList.size
        }

        override fun getItem(position: Int): Any {
            return position
        }

        override fun getItemId(position: Int): Long {
            return 0
        }

        /**
         * A recycled row already tagged with a SuggestionHolder is rebound in place. Otherwise a
         * new row is inflated, its holder built and stored as the tag.
         */
        override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
            if (convertView != null && convertView.tag is SuggestionHolder) {
                bindView(convertView.tag as SuggestionHolder, position)
                return convertView
            }
            val view = LayoutInflater.from(activity).inflate(LayoutIds.itemSuggestion, parent, false)

            val holder = SuggestionHolder().apply {
                setTitle(view.findViewById(ViewIds.suggestionTitle))
                setUrl(view.findViewById(ViewIds.suggestionUrl))
                setIcon(view.findViewById(ViewIds.suggestionIcon))
            }
            view.tag = holder
            bindView(holder, position)

            return view
        }

        /**
         * Title and url text are always set, but when the activity is destroyed the icon load is
         * skipped. History rows with a host load a cached PNG named by the host's hashCode in the
         * cache directory. Other rows load "" and so show only their type's placeholder.
         */
        fun bindView(holder: SuggestionHolder, position: Int) {
            val item = when {
                position < historyList.size -> historyList[position]
                position < historyList.size + topSiteList.size -> topSiteList[position - historyList.size]
                else -> suggestionList[position - historyList.size - topSiteList.size]
            }
            holder.getTitle()?.text = item.title
            holder.getUrl()?.text = item.url
            if (activity.isDestroyed) {
                return
            }
            if (item.type == DimenIds.iconHistory) {
                val url = item.url
                val uri = Uri.parse(url)
                if (uri.host != null) {
                    val faviconPath = activity.cacheDir.absolutePath + '/' + uri.host.hashCode() + ".png"
                    ImageLoader.with(activity).load(faviconPath).placeholder(DimenIds.iconHistory).into(holder.getIcon())
                } else {
                    ImageLoader.with(activity).load("").placeholder(DimenIds.iconHistory).into(holder.getIcon())
                }
            } else if (item.type == DimenIds.iconClipboard) {
                ImageLoader.with(activity).load("").placeholder(DimenIds.iconClipboard).into(holder.getIcon())
            } else {
                ImageLoader.with(activity).load("").placeholder(DimenIds.iconSuggestion).into(holder.getIcon())
            }
        }

        /**
         * The holder keeps a row's three child views so a recycled row is bound without searching
         * its children again.
         */
        class SuggestionHolder {
            private var title: TextView? = null
            private var url: TextView? = null
            private var icon: ImageView? = null

            fun getIcon(): ImageView? {
                return icon
            }

            fun getTitle(): TextView? {
                return title
            }

            fun getUrl(): TextView? {
                return url
            }

            fun setIcon(imageView: ImageView?) {
                icon = imageView
            }

            fun setTitle(textView: TextView?) {
                title = textView
            }

            fun setUrl(textView: TextView?) {
                url = textView
            }
        }
    }

    /**
     * The input goes to UrlResolver.resolveInput with true and a search template that ends in
     * "%s". The result is loaded into the LightningView and the dialog is dismissed. A rewarded ad
     * is shown only when all three checks pass. The external open happens only when the caller
     * asked for it and SupportChecker accepts the raw input. A null url throws at url!!, which the
     * catch prints, so nothing is loaded.
     */
    private fun loadUrl(url: String?, openExternal: Boolean = false) {
        try {
            val searchUrl = HostActivity.SEARCH_URL + "%s"
            val newUrl = UrlResolver.resolveInput(url!!, true, searchUrl)
            lightningView.loadUrl(newUrl)
            dismiss()

            if (RewardedAdLoader.getInstance().isAdAvailable(activity) &&
                RewardedAdLoader.getInstance().hasNativeAdLoaded() &&
                UtilAppConfig.matchesSplitPattern(activity, url)
            ) {
                RewardedAdLoader.getInstance().showAd(activity, null)
            }

            if (openExternal && SupportChecker.isSupportedUrl(activity, url)) {
                activity.openExternal(url)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    @Synchronized
    private fun loadBookmarkSuggestions(query: String): ArrayList<HistoryItem> {
        val topList = ArrayList<HistoryItem>()
        try {
            if (bookmarkEntries.isEmpty()) {
                val settings = AppConfig.getTopSites(activity)!!
                val scripts = settings.split("@".toRegex()).dropLastWhile { it.isEmpty() }
                for (script in scripts) {
                    val url = script.split("#".toRegex()).dropLastWhile { it.isEmpty() }
                        .toTypedArray()
                    if (url.size > 1) {
                        val siteSuggestion = HistoryItem(url[0], url[1])
                        bookmarkEntries.add(siteSuggestion)
                    }
                }
            }

            if (bookmarkEntries.isEmpty()) {
                return topList
            }

            val size = bookmarkEntries.size
            for (i in 0 until size) {
                val item = bookmarkEntries[i]
                var url: String = item.url
                if (url.startsWith("www.")) {
                    url = url.substring(4)
                } else if (url.startsWith("m.")) {
                    url = url.substring(2)
                }
                if (!TextUtils.isEmpty(query) && url.startsWith(query)) {
                    topList.add(item)
                }
            }
        } catch (ex: Throwable) {
            ex.printStackTrace()
        }

        return topList
    }

    /**
     * The parsed top sites live in the companion object, so every dialog instance in the process
     * shares them once they are filled.
     */
    companion object {
        private var bookmarkEntries = ArrayList<HistoryItem>()
    }
}
