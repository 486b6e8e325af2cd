/*
 * Receives results that page scripts post through the @JavascriptInterface methods below, turns
 * them into MediaItem2 download tasks, and stores them through DownloadStore or
 * SupportChecker.saveTasks. It then tells the PageActionListener which state to show. Android
 * calls these methods off the UI thread, so handlers that touch pageView or the listener are
 * posted with activity.runOnUiThread, and m3u8/script parsing goes to BackgroundExecutor.
 * handleEat can start a hidden WebView (startHiddenWebView) that has this same bridge registered.
 * Its results come back through xan, candy or pfail, which cancel a 10-second timeout and destroy
 * that view. Static flags, cachedTasks (filled by jia, read by drink) and lastEatId are shared by
 * every instance.
 */
package app.webbridge;

import app.download2.BackgroundExecutor;
import app.download2.DownloadStore;
import app.download2.HtmlScraper;
import app.download2.NetUtils;
import app.download2.PlaylistParser;
import app.download2.UrlRuleStore;
import app.parser.JsonListParser;
import app.parser.JsonSourceParser;
import app.parser.PageItemParser;
import app.parser.PageJsonParser;
import app.parser.ScriptJsonParser;
import app.res.StringDecryptor;
import app.session.SessionState;
import app.util.AppConfig;
import app.util.CrashReporter;
import app.util.LinkChecker;
import app.util.ReportHelper;

import app.model.MediaItem;
import app.model.MediaItem2;

import app.net.HttpClient;
import app.support.SupportChecker;

import okhttp3.Request;
import okhttp3.Response;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * WebView与本地代码的JavaScript桥接类
 * 暴露的方法名与JS中注册的名称保持一致，用于接收页面解析结果并保存
 */
public class WebAppBridge {

    /**
     * Final and set only in the constructor. Every save, report and UI post goes through it.
     */
    private final Activity activity;               // 关联的Activity
    /**
     * Main page view. Its getUrl() is the key under which most handlers remove, save and look up
     * tasks, and getTitle() supplies the task title. WebView getters must run on the UI thread,
     * which is why handlers that read it are posted there.
     */
    private final WebView pageView;                 // 主页面WebView
    /**
     * Null until setListener is called. Many handlers return early or skip their UI update while
     * it is null.
     */
    private PageActionListener listener;             // 页面状态监听器
    /**
     * Static and public. fbNewStyle sets it once, and nothing in this class sets it back, so later
     * fbNewStyle calls are ignored.
     */
    public static boolean newStyleShown = false;     // 标记新样式已显示（避免重复）
    /**
     * Created by startHiddenWebView and set to null by destroyHiddenWebView. Its tag holds the
     * page URL it was opened for, which handleXan reads to know where to save results.
     */
    public WebView tempWebView;                         // 临时隐藏WebView（用于解析JS站源码）
    /**
     * Per-instance debounce stamp. candy, sep and june set it when they accept a call. xan only
     * reads it, and handleXan sets it only after parsing produced tasks.
     */
    private long lastCallTime = 0;                     // 上次调用时间戳（防抖）
    /**
     * These three counters act as flags: 0 means not yet, -1 means done. commonSuc, walkSuc and
     * drinkSuc each set one, and the is...Finished getters test for -1.
     */
    private static int commonFinished = 0;
    private static int walkFinished = 0;
    private static int drinkFinished = 0;
    /**
     * Set once by rdShowRed, which then ignores later calls.
     */
    public static boolean rdShown = false;        // rdShowRed()已处理

    // 缓存jia解析出的任务
    private static ArrayList<MediaItem2> cachedTasks;
    /**
     * Created lazily inside startHiddenWebView with the no-argument constructor, so it is bound to
     * the looper of the calling thread (the UI thread, via handleEat). Senders check it for null
     * because it stays unset until the first hidden load.
     */
    private Handler handler;          // 延迟处理寻链结果
    /**
     * Timeout in milliseconds (10 s) between starting a hidden load and recording an empty result
     * for it.
     */
    private static final int DELAY_MS = 10000; // 延迟处理超时时间
    /**
     * Timeout message. Its obj is the page URL the timeout was armed for.
     */
    private static final int MSG_SAVE_TASKS_DELAY = 20;
    /**
     * Asks the handler thread to destroy the hidden WebView, so the destroy does not happen on the
     * JS bridge or executor thread.
     */
    private static final int MSG_DESTROY_WEBVIEW = 21;
    /**
     * Static, so it is shared by all bridges. handleEat sets it only after the numeric-id path
     * runs, and compares it on entry to detect a repeated request.
     */
    private static String lastEatId;   // 上次eat的ID，用于防重复

    /**
     * True only after commonSuc accepted a result and stored -1.
     */
    public static boolean isCommonFinished(){
        return commonFinished == -1;
    }

    public static boolean isWalkFinished(){
        return walkFinished == -1;
    }

    public static boolean isDrinkFinished(){
        return drinkFinished == -1;
    }

    /**
     * 页面状态监听接口
     */
    public interface PageActionListener {
        void showLoadingState();   // 显示加载中提示
        void showEmptyState();     // 显示无资源提示
        void showErrorState(String message);  // 显示错误提示
        void showLoginState();     // 显示登录/会员提示
        void setRefreshing(boolean refreshing); // 设置刷新状态
    }

    /**
     * 构造方法
     * @param activity  关联Activity
     * @param pageView  关联主WebView
     */
    public WebAppBridge(Activity activity, WebView pageView) {
        // No listener is attached here. Callers must use setListener before UI feedback can
        // appear.
        this.activity = activity;
        this.pageView = pageView;
    }

    /**
     * 设置页面状态监听器
     */
    public void setListener(PageActionListener listener){
        // Replaces any earlier listener. Handlers read the field when they run, so the newest
        // listener receives the callbacks.
        this.listener = listener;
    }

    // ==================== JS调用的方法 ====================
    // 方法名与JS中注册的名称保持一致，用于接收页面解析结果并保存

    // 处理rd页面逻辑
    private void handleRd(String responseBody){
        // Reached only through processRd on the UI thread. It clears the state and tasks for the
        // current page, pulls an id from the body with a regex, builds a target URL from
        // getSetting22 plus fixed pieces around the id, and hands it to SupportChecker.parsePage.
        if (activity == null || pageView == null){
            return;
        }

        if (TextUtils.isEmpty(responseBody)) {
            return;
        }

        try {

            // State and old tasks are dropped before the regex runs. If the body has no match, the
            // page is left with no tasks and no state change.
            SupportChecker.clearUrlState(pageView.getUrl());
            // 清空当前页面旧解析任务，准备接收新结果
            DownloadStore.getInstance().removeTasks(pageView.getUrl());
            // 解析请求体中的id
            String regexFp = StringDecryptor.decrypt("", "");
            // matcher.group(1) needs at least one capture group in the pattern. Otherwise the
            // IndexOutOfBoundsException lands in the catch below.
            Pattern pattern = Pattern.compile(regexFp);
            Matcher matcher = pattern.matcher(responseBody);
            if (matcher.find()){
                String targetId = matcher.group(1);
                String targetUrl = app.download2.AppConfig.getSetting22(activity) + StringDecryptor.decrypt("", "") + targetId
                        + StringDecryptor.decrypt("", "");
                SupportChecker.parsePage(activity, pageView.getUrl(), targetUrl, pageView.getTitle());
                // Loading is shown only once parsePage has been started for the extracted id.
                if (listener != null){
                    listener.showLoadingState();
                }
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * teacher方法：页面脚本解析到视频信息后调用
     * @param sourceUrl JS站页面URL
     * @param pageTitle 页面标题
     * @param json      包含视频信息的JSON字符串
     */
    @JavascriptInterface
    public void teacher(final String sourceUrl, final String pageTitle, final String json) {
        // Runs on the JS bridge thread. addTeacherItem may perform a blocking HTTP call here, so
        // this call returns only after every key has been checked.
        if (activity == null) {
            return;
        }

        if (TextUtils.isEmpty(json)){
            return;
        }

        try {
            // 若该URL已有任务，不再处理
            if (DownloadStore.getInstance().hasStarted(sourceUrl)){
                return;
            }

            final JSONObject object = new JSONObject(json);
            final ArrayList<MediaItem2> taskList = new ArrayList<>();
            // Five link keys are tried in this order. Each adds at most one item, so the saved
            // list has between zero and five entries in key order.
            addTeacherItem(taskList, object, StringDecryptor.decrypt("", ""), sourceUrl, pageTitle);
            addTeacherItem(taskList, object, StringDecryptor.decrypt("", ""), sourceUrl, pageTitle);
            addTeacherItem(taskList, object, StringDecryptor.decrypt("", ""), sourceUrl, pageTitle);
            addTeacherItem(taskList, object, StringDecryptor.decrypt("", ""), sourceUrl, pageTitle);
            addTeacherItem(taskList, object, StringDecryptor.decrypt("", ""), sourceUrl, pageTitle);

            // 保存任务列表
            SupportChecker.saveTasks(activity, sourceUrl, "", taskList, null);

        } catch (Exception exception) {
            // 异常时保存空列表
            exception.printStackTrace();
            // Any parse failure still records an empty list for sourceUrl, so a result exists for
            // that page.
            SupportChecker.saveTasks(activity, sourceUrl, "", new ArrayList<>(), null);
        }
    }

    /**
     * 确定要下载的直链
     */
    private void addTeacherItem(List<MediaItem2> taskList, JSONObject object, String linkKey, String sourceUrl, String pageTitle) {
        // Builds one task from the URL stored under linkKey. The quality label is read from
        // linkKey plus a fixed suffix. Other fields supply a URL joined onto sourceUrl and a
        // duration. Exceptions are caught here, so a bad key only skips its own item and the other
        // keys are still tried.
        try {

            // 获取直链URL
            String directUrl = object.optString(linkKey);
            // Empty values and URLs lacking the required prefix are skipped without adding
            // anything.
            if (TextUtils.isEmpty(directUrl) || !directUrl.startsWith(StringDecryptor.decrypt("", ""))) {
                return;
            }

            // 解析分辨率
            int height = parseResolution(object.optString(linkKey + StringDecryptor.decrypt("", "")));

            String joinedUrl = HtmlScraper.joinBaseUrl(sourceUrl, object.optString(StringDecryptor.decrypt("", "")));
            int total;

            // 获取时长（秒）并转换为毫秒
            try{
                // The field holds seconds as text. For example, "95" becomes 95000 ms. An empty or
                // non-numeric value throws and falls back to 0.
                total = Integer.parseInt(object.optString(StringDecryptor.decrypt("", ""))) * 1000;
            } catch (Exception exception){
                exception.printStackTrace();
                total = 0;
            }


            // 创建下载任务并添加到列表
            MediaItem2 downloadItem = NetUtils.createDownloadTask(directUrl, sourceUrl, pageTitle, height, total, joinedUrl);

            // 获取并设置请求头中的UA
            downloadItem.setUserAgent(UrlRuleStore.getUserAgent(activity));

            // 请求获取文件大小
            if (sourceUrl.contains(StringDecryptor.decrypt("", ""))){
                try {
                    // 校验文件大小
                    Request headRequest = new Request.Builder()
                            .url(directUrl)
                            .get()
                            .header(StringDecryptor.decrypt("", ""), sourceUrl)
                            .header(StringDecryptor.decrypt("", ""), UrlRuleStore.getUserAgent(activity)).build();

                    Response httpResponse = HttpClient.getInstance().newCall(headRequest).execute();

                    if (httpResponse.isSuccessful()){
                        // 获取文件大小字节
                        long contentSize = Long.parseLong(httpResponse.header(StringDecryptor.decrypt("", ""),
                                StringDecryptor.decrypt("", "")));

                        if (contentSize > 0){

                            // 计算文件大小
                            downloadItem.setSize(contentSize);
                            // 设置文件类型
                            String mimeType = httpResponse.request().url().toString();
                            downloadItem.setMimeType(mimeType);

                            taskList.add(downloadItem);
                        }
                    }

                    httpResponse.close();
                } catch (Throwable throwable){
                    throwable.printStackTrace();
                }
            }else {
                taskList.add(downloadItem);
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * 解析分辨率字符串为整数
     */
    private int parseResolution(String resolution) {
        // Missing labels default to 480.
        if (TextUtils.isEmpty(resolution)) {
            return 480;
        }

        // String-switch idiom: hashCode only narrows the choice, and equals confirms it, so text
        // that merely shares a hash falls through to the numeric parsing below. Three labels map
        // to 1080, two to 720 and one to 360.
        switch (resolution.hashCode()) {
            case -1957302332:
                if (resolution.equals(StringDecryptor.decrypt("", ""))) return 1080;
                break;
            case 1379043793:
                if (resolution.equals(StringDecryptor.decrypt("", ""))) return 1080;
                break;
            case 1196188801:
                if (resolution.equals(StringDecryptor.decrypt("", ""))) return 1080;
                break;
            case 2313:
                if (resolution.equals(StringDecryptor.decrypt("", ""))) return 720;
                break;
            case 2300:
                if (resolution.equals(StringDecryptor.decrypt("", ""))) return 720;
                break;
            case 2641:
                if (resolution.equals(StringDecryptor.decrypt("", ""))) return 360;
                break;
            default:
                break;
        }

        // 尝试从字符串中提取数字
        if (resolution.contains(StringDecryptor.decrypt("", ""))) {
            // Takes the text before the first lowercase 'p'. For example, "1440p" gives "1440". If
            // the marker matches but there is no 'p', indexOf returns -1 and substring throws,
            // which the callers' catch blocks absorb.
            String numberStr = resolution.substring(0, resolution.indexOf('p'));
            return MediaItem2.parseHeight(numberStr);
        }
        // Labels that match nothing above are handed whole to MediaItem2.parseHeight.
        return MediaItem2.parseHeight(resolution);
    }

    @JavascriptInterface
    public void candy(String jsonContent) {
        // Handles a JSON result from the main page or the hidden WebView. It either builds one
        // task per listed source or, without a list, one fallback type-3 task.
        if (activity == null || TextUtils.isEmpty(jsonContent)){
            return;
        }

        // 防抖：1秒内只处理一次
        if (System.currentTimeMillis() - lastCallTime < 1000){
            return;
        }

        lastCallTime = System.currentTimeMillis();

        try {
            JSONObject jsonObject = new JSONObject(jsonContent);
            String pageUrl = jsonObject.optString(StringDecryptor.decrypt("", ""));
            // State and old tasks for the page URL inside the JSON are cleared before parsing. A
            // later failure therefore leaves that page empty.
            SupportChecker.clearUrlState(pageUrl);
            DownloadStore.getInstance().removeTasks(pageUrl);
            String pageTitle = jsonObject.optString(StringDecryptor.decrypt("", ""));
            String link = jsonObject.optString(StringDecryptor.decrypt("", ""));
            // The value is in seconds, and optInt gives 0 when it is missing, so duration is 0
            // then. For example, 42 becomes 42000 ms.
            int duration = jsonObject.optInt(StringDecryptor.decrypt("", "")) * 1000;
            List<MediaItem2> taskList = new ArrayList<>();
            boolean hasList = jsonObject.has(StringDecryptor.decrypt("", ""));
            if (hasList) {
                JSONArray urlArray = jsonObject.getJSONArray(StringDecryptor.decrypt("", ""));
                for (int i = 0; i < urlArray.length(); i++){
                    JSONObject videoObject = urlArray.getJSONObject(i);
                    // Each array entry supplies its own URL and quality label. All entries share
                    // the page's title, duration and link.
                    taskList.add(NetUtils.createDownloadTask(videoObject.optString(StringDecryptor.decrypt("", "")), pageUrl, pageTitle,
                            parseResolution(videoObject.optString(StringDecryptor.decrypt("", ""))), duration, link));
                }
                ReportHelper.classifyAndReport(activity, pageUrl, taskList.size(), "", "");
                // The list branch counts as a hidden-WebView result, so the pending timeout is
                // cancelled and the view is destroyed through the handler's thread.
                if (handler != null){
                    handler.removeMessages(MSG_SAVE_TASKS_DELAY);
                    handler.sendEmptyMessage(MSG_DESTROY_WEBVIEW);
                }
            } else {
                // 没有列表时只保存单个类型为3的任务
                MediaItem2 taskItem = NetUtils.createTask(link, pageUrl, 3, "", pageTitle);
                taskItem.setFallback(true);
                taskList.add(taskItem);
            }
            SupportChecker.saveTasks(activity, pageUrl, "", taskList, null);
            // Only the fallback case updates the UI. It is posted because this method runs on the
            // JS bridge thread.
            if (!hasList) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (listener != null) {
                                listener.showEmptyState();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Replaces the current page's tasks with ones created from a picture URL. The work is posted
     * because pageView getters must run on the UI thread.
     */
    @JavascriptInterface
    public void getImageUrl(final String picUrl) {
        if (activity == null || pageView == null) {
            return;
        }

        if (TextUtils.isEmpty(picUrl)) {
            return;
        }

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try{
                    // 先清空原有任务
                    DownloadStore.getInstance().removeTasks(pageView.getUrl());
                    // 再进行创建新任务
                    DownloadStore.getInstance().createForUrl(activity, picUrl, pageView.getUrl(), pageView.getTitle(), true);
                }catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @JavascriptInterface
    public void popupDialog(final String picUrl) {
        if (activity == null || pageView == null) {
            return;
        }

        if (TextUtils.isEmpty(picUrl)) {
            return;
        }

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try{
                    // 先清空原有任务
                    DownloadStore.getInstance().removeTasks(pageView.getUrl());
                    // 再进行创建新任务
                    DownloadStore.getInstance().createForUrl(activity, picUrl, pageView.getUrl(), pageView.getTitle(), true);

                    if (listener != null) {
                        listener.showEmptyState();
                    }

                }catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * light方法
     */
    @JavascriptInterface
    public void light() {
        // The log entry is written on the bridge thread. The rest runs on the UI thread because it
        // reads pageView.
        CrashReporter.logMessage(activity, StringDecryptor.decrypt("", ""));
        activity.runOnUiThread(this::handleLight);
    }

    // 处理light()的具体逻辑
    private void handleLight(){
        // If the page already has a type-3 task or any task with a positive duration, the empty
        // state is shown and the tasks are kept. Otherwise the tasks are cleared and parsing
        // restarts. For example, tasks [type 2, duration 0] are discarded and re-parsed.
        if (activity == null || pageView == null || listener == null){
            return;
        }
        // 检查当前URL是否有类型为3的任务或时长>0的任务
        String currentUrl = pageView.getUrl();
        ArrayList<MediaItem2> existingTasks = DownloadStore.getInstance().getTasks(currentUrl);
        for (int i = 0; i < existingTasks.size(); i++){
            // 如果存在类型为3的任务或时长大于0，则显示无资源状态
            if (existingTasks.get(i).getType() == 3 || existingTasks.get(i).getDuration() > 0 ){
                listener.showEmptyState();
                return;
            }
        }

        // 显示加载中状态并清空旧任务
        listener.showLoadingState();
        DownloadStore.getInstance().removeTasks(currentUrl);
        // 调用处理逻辑创建新任务
        SupportChecker.parsePage(activity, currentUrl, StringDecryptor.decrypt("", ""), pageView.getTitle());

    }

    /**
     * moon方法
     * @param status 状态码
     * @param apiUrl      JS站接口URL
     */
    @JavascriptInterface
    public void moon(String status, final String apiUrl) {
        // Resolves a page by request id. A cached video list is used when present. Otherwise, if
        // the status matches, the status is refreshed over HTTP. The result is then either an
        // empty list or a new parsePage run, with status passed in the title slot.
        if (activity == null) {
            return;
        }

        CrashReporter.logMessage(activity, StringDecryptor.decrypt("", "") + status);

        String requestId = "";

        try {
            // The id is the fifth piece of apiUrl. If apiUrl is null or splits into fewer than
            // five parts, an exception leaves requestId empty, which disables both the cache
            // lookup and the HTTP refresh.
            String[] parts = apiUrl.split(StringDecryptor.decrypt("", ""));
            requestId = parts[4];
        }catch (Exception e) {
            e.printStackTrace();
        }

        // 如果已缓存该请求的视频列表，直接创建任务
        if (!TextUtils.isEmpty(requestId) && JsonListParser.cache != null && JsonListParser.cache.containsKey(requestId)){

            ArrayList<String> videoList = JsonListParser.cache.get(requestId);

            // An empty cached list is treated like a miss and goes on to the request path.
            if (videoList != null && !videoList.isEmpty()){

                // 先清空当前页面旧任务，准备处理新任务
                DownloadStore.getInstance().removeTasks(apiUrl);

                for (int i = 0; i < videoList.size(); i++){

                    DownloadStore.getInstance().createForUrl(activity, videoList.get(i), apiUrl, StringDecryptor.decrypt("", ""), true);
                }

                // With cached URLs, tasks are created directly and the method returns without any
                // network call.
                activity.runOnUiThread(this::showDrinkPrompt);

                return;
            }

        }

        // 显示加载提示
        activity.runOnUiThread(this::showFinishPrompt);

        if (status.equals(StringDecryptor.decrypt("", "")) && !TextUtils.isEmpty(requestId)){

            try{
                // 构造请求URL
                String requestUrl = StringDecryptor.decrypt("", "") + requestId;

                Request request = new Request.Builder()
                        .url(requestUrl)
                        .addHeader(StringDecryptor.decrypt("", ""), StringDecryptor.decrypt("", "") + requestId)
                        .addHeader(StringDecryptor.decrypt("", ""), SessionState.authToken)
                        .addHeader(StringDecryptor.decrypt("", ""), SessionState.cookie)
                        .addHeader(StringDecryptor.decrypt("", ""), SessionState.clientId).build();

                // Synchronous request on the JS bridge thread, sent with the session token, cookie
                // and client id from SessionState. On failure or an exception, status keeps the
                // value the page passed.
                Response httpResponse = HttpClient.getInstance().newCall(request).execute();

                if (httpResponse.isSuccessful()){
                    // 解析返回的JSON数据，更新状态
                    String responseBody = httpResponse.body().string();
                    JSONObject resultJson = new JSONObject(responseBody);
                    // Replaces status with a string nested two objects deep in the response. A
                    // missing key throws, and the original status is kept.
                    status = resultJson.getJSONObject(StringDecryptor.decrypt("", "")).getJSONObject(StringDecryptor.decrypt("", ""))
                            .getString(StringDecryptor.decrypt("", ""));
                }

                httpResponse.close();

            }catch (Exception e) {
                e.printStackTrace();
            }

            // This status value means there is nothing to download, so an empty list is saved and
            // parsePage is skipped.
            if (status.equals(StringDecryptor.decrypt("", ""))){

                // 创建一个空的请求列表
                ArrayList<MediaItem2> taskList = new ArrayList<>();

                // 保存空列表
                SupportChecker.saveTasks(activity, apiUrl, "", taskList, null);

                return;
            }

        }

        // 清除URL的旧状态
        SupportChecker.clearUrlState(apiUrl);
        // 先清空原有任务
        DownloadStore.getInstance().removeTasks(apiUrl);
        // 执行创建新任务步骤
        SupportChecker.parsePage(activity, apiUrl, StringDecryptor.decrypt("", ""), status);

    }

    /**
     * vkt方法：处理JSON源内容
     * @param jsonContent JSON文本内容
     * @param jsonUrl     JSON源地址
     * @param jsContent  JS内容
     * @param pageUrl     原始页面URL
     */
    @JavascriptInterface
    public void vkt(String jsonContent, String jsonUrl, String jsContent, String pageUrl) {
        // Parses a JSON source for pageUrl unless its download has already started. Independently,
        // it extracts a URL from jsContent into JsonSourceParser.cachedUrl.
        if (activity == null) {
            return;
        }

        if (jsonUrl == null) {
            return;
        }

        // 若该URL已有任务，不再处理
        if (!DownloadStore.getInstance().hasStarted(pageUrl)){

            // 使用JsonSourceParser解析JSON内容，得到视频列表
            JsonSourceParser jsonSourceParser = new JsonSourceParser();
            // Nothing is saved when parsing yields no tasks. lastReferer is likewise updated only
            // for a non-empty result and a non-empty jsonUrl.
            ArrayList<MediaItem2> taskList = jsonSourceParser.parse(activity, "", pageUrl, jsonContent);

            // 若解析结果非空，保存任务列表
            if (!taskList.isEmpty()){

                // 保存任务列表
                SupportChecker.saveTasks(activity, pageUrl, "", taskList, null);

                // 更新referer缓存
                if (!jsonUrl.isEmpty()){
                    JsonSourceParser.lastReferer = jsonUrl;
                }

            }

        }

        // 从JS内容中截取缓存值
        if (jsContent != null && jsContent.contains(StringDecryptor.decrypt("", ""))){
            // start points just past the opening marker, and the closing marker is searched from
            // there. For example, if the opener ends at index 10 and the closer sits at 25,
            // characters 10 to 24 are kept. With no closer, the rest of the string is kept.
            int start = jsContent.indexOf(StringDecryptor.decrypt("", "")) + StringDecryptor.decrypt("", "").length();
            int end = jsContent.indexOf(StringDecryptor.decrypt("", ""), start);
            String vrUrl = jsContent.substring(start, end == -1 ? jsContent.length() : end);
            JsonSourceParser.cachedUrl = vrUrl;
        }

    }

    @JavascriptInterface
    public void jia(String jsonContent, String jsonUrl) {
        // No activity check is made here, because the parsed items are only cached, never saved.
        // drink later reuses them.
        try {
            // 解析JSON内容，生成视频列表
            PageItemParser itemParser = new PageItemParser();
            // 提取请求ID
            String pageUrl = itemParser.extractRequestId(jsonUrl);
            ArrayList<MediaItem2> taskList = itemParser.parseItems(activity, StringDecryptor.decrypt("", ""), pageUrl, jsonContent, jsonUrl);

            // An empty result leaves the previous cache in place. Only a non-empty parse replaces
            // it.
            if (!taskList.isEmpty()){
                // 缓存解析结果，供drink使用
                if (cachedTasks == null) {cachedTasks = new ArrayList<>();}
                // The static list is cleared and refilled rather than replaced, so it always holds
                // just the latest non-empty jia result.
                cachedTasks.clear();
                cachedTasks.addAll(taskList);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Result from the hidden WebView. xan only checks the debounce stamp, so several calls within
     * a second can all reach the executor until one of them produces tasks.
     */
    @JavascriptInterface
    public void xan(String jsonContent, String pageUrl) {
        // 防抖：1秒内只处理一次
        if (System.currentTimeMillis() - lastCallTime < 1000){
            return;
        }

        // 在后台线程执行解析
        BackgroundExecutor.getInstance().execute(() -> handleXan(jsonContent, pageUrl));
    }

    /**
     * Runs on the executor. The hidden view's tag supplies the page URL, so a result that arrives
     * after destroyHiddenWebView has run returns without saving.
     */
    private void handleXan( String jsonContent, String jsonUrl){
        try{
            // 获取临时WebView的tag（记录原始页面URL）
            if (tempWebView == null || !(tempWebView.getTag() instanceof String)){
                return;
            }

            String originalPageUrl = (String) tempWebView.getTag();

            // 解析JSON内容，生成视频列表
            PageItemParser itemParser = new PageItemParser();
            ArrayList<MediaItem2> taskList = itemParser.parseItems(activity, "", originalPageUrl, jsonContent, jsonUrl);

            // 保存任务列表
            SupportChecker.saveTasks(activity, originalPageUrl, jsonUrl, taskList, null);

            if (!taskList.isEmpty()){
                // 更新时间戳
                lastCallTime = System.currentTimeMillis();

                // 清除延迟消息，发送销毁消息
                if (handler != null){
                    handler.removeMessages(MSG_SAVE_TASKS_DELAY);
                    // The destroy is sent through the handler so it runs on the handler's thread,
                    // not on this executor thread.
                    handler.sendEmptyMessage(MSG_DESTROY_WEBVIEW);
                }
            }

        }catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * st方法：处理JSON列表项
     * @param jsonContent JSON内容
     * @param referer     附加内容
     */
    @JavascriptInterface
    public void st(String jsonContent, String referer){
        // Both parsing and storing are delegated to JsonListParser. Calls with an empty referer
        // are ignored.
        if (activity == null || TextUtils.isEmpty(referer)){
            return;
        }

        JsonListParser jsonListParser = new JsonListParser();

        jsonListParser.parseJsonItems(activity, StringDecryptor.decrypt("", ""), jsonContent, referer);

    }

    /**
     * eat方法
     * @param pageUrl 解析内容
     * @param videoId 视频ID
     */
    @JavascriptInterface
    public void eat(String pageUrl, String videoId){
        // Only nulls are rejected here. The rest runs on the UI thread because handleEat reads
        // pageView.
        if (pageUrl == null || videoId == null){
            return;
        }

        activity.runOnUiThread(() -> handleEat(videoId, pageUrl));

    }

    /**
     * Three stages. First, pageUrl's prefix chooses between a placeholder and parsing links
     * embedded in it. Next, a numeric videoId is required to continue. Finally, either a hidden
     * WebView load or a direct parsePage is started.
     */
    private void handleEat(String videoId, String pageUrl){

        if (activity == null || pageView == null || listener == null){
            return;
        }

        // 防重复：如果与上次eat的ID相同且已有任务在下载中，则提示登录状态并返回
        if (TextUtils.equals(videoId, lastEatId) && DownloadStore.getInstance().hasStarted(pageView.getUrl())){
            listener.showLoginState();
            return;
        }

        // 根据URL内容判断类型，调用不同的解析方法
        if (pageUrl.startsWith(StringDecryptor.decrypt("", ""))) {
            DownloadStore.getInstance().addPlaceholder(activity,pageUrl, pageView.getUrl(), pageView.getTitle(), "");
        } else if (pageUrl.startsWith(StringDecryptor.decrypt("", ""))) {

            try{

                // 提取时长
                int duration = PageJsonParser.parseDurationMs(pageUrl);

                // 创建存储任务的列表
                ArrayList<MediaItem2> taskList = new ArrayList<>();

                // 定义正则表达式模式
                String regex = StringDecryptor.decrypt("", "");

                Pattern pattern = Pattern.compile(regex);
                Matcher matcher = pattern.matcher(pageUrl);

                // Each match yields one task. Group 3 is the link with a fixed substring removed,
                // and group 2 is the quality label.
                while (matcher.find()){
                    // 提取链接和分辨率信息
                    String title = matcher.group(3).replace(StringDecryptor.decrypt("", ""), "");
                    String resolution = matcher.group(2);
                    // Heights are stored ×100. For example, a label parsing to 720 becomes 72000,
                    // and the special label becomes 108000.
                    int height = TextUtils.equals(resolution, StringDecryptor.decrypt("", "")) ? 1080 * 100 : MediaItem2.parseHeight(resolution) * 100;
                    MediaItem2 mediaItem2 = NetUtils.createDownloadTask(title, pageView.getUrl(), pageView.getTitle(), height, duration, "");
                    taskList.add(mediaItem2);
                }

                // 获取文件名称
                String fileName = PageJsonParser.extractName(pageUrl);

                // 额外添加一个任务
                if (!TextUtils.isEmpty(fileName)){
                    // The extra item gets height 10, the lowest of these values, plus a fixed
                    // origin marker.
                    MediaItem2 otherItem = NetUtils.createDownloadTask(fileName, pageView.getUrl(), pageView.getTitle(), 10, duration, "");
                    otherItem.setOrigin(StringDecryptor.decrypt("", ""));
                    taskList.add(otherItem);
                }

                if (!taskList.isEmpty()){
                    DownloadStore.getInstance().restoreTasks(activity, pageView.getUrl(), taskList);
                }

            }catch (Throwable throwable){
                throwable.printStackTrace();
            }

        }

        try {
            // 仅当videoId为数字时继续处理
            Long.parseLong(videoId);
            CrashReporter.logMessage(activity, StringDecryptor.decrypt("", "") + videoId);
        } catch (Exception exception) {
            exception.printStackTrace();

            // 根据任务状态决定提示
            if (DownloadStore.getInstance().hasStarted(pageView.getUrl())){
                listener.showLoginState();
                return;
            }

            // 如果已有解析结果
            if (!DownloadStore.getInstance().getTasks(pageView.getUrl()).isEmpty()){
                listener.showEmptyState();
                return;
            }

            // 以上都不符合，记录日志后返回
            CrashReporter.logMessage(activity, StringDecryptor.decrypt("", "") + pageView.getUrl());
            return;
        }

        // 加载提示
        listener.showLoadingState();
        SupportChecker.clearUrlState(pageView.getUrl());

        // 构造请求URL，包含sessionId
        String sessionId = AppConfig.getSessionId(activity);

        if (!TextUtils.isEmpty(sessionId)){

            // The string built here is passed as the script argument. The hidden WebView loads it
            // on each page start and page finish, while getSetting9 plus the id is the page
            // actually loaded.
            String requestUrl = StringDecryptor.decrypt("", "") + sessionId + StringDecryptor.decrypt("", "")
                    + pageView.getUrl() + StringDecryptor.decrypt("", "");
            String requestUrlWithPath = app.download2.AppConfig.getSetting9(activity) + videoId;
            // 创建临时WebView，加载请求URL
            startHiddenWebView(pageView.getUrl(), requestUrlWithPath, requestUrl);

        }else {
            // Without a session id, no hidden WebView is used, and the same getSetting9 URL goes
            // straight to parsePage.
            SupportChecker.parsePage(activity, pageView.getUrl(), app.download2.AppConfig.getSetting9(activity) + videoId, pageView.getTitle());
        }

        // Recorded only on the numeric path, after a lookup has been launched.
        lastEatId = videoId;
    }

    public static String getLastEatId() {
        return lastEatId;
    }

    /**
     * Opens a hidden WebView on requestUrl, injects jsScript, registers this bridge on it, and
     * arms a DELAY_MS timeout keyed by apiUrl. Must be called on the UI thread, because it creates
     * a WebView and the handler binds to the calling thread.
     */
    private void startHiddenWebView( String apiUrl, String requestUrl, String jsScript){

        try{

            if (handler == null){
                handler = new Handler(){
                    @Override
                    public void handleMessage(Message msg) {
                        // On timeout, an empty list and a failure report are recorded for the URL
                        // carried in msg.obj. An older timeout still reports the page it was armed
                        // for, not the current one.
                        if (msg.what == MSG_SAVE_TASKS_DELAY){
                            // 延迟处理超时，保存空列表（消息带着它所属页面的URL）
                            SupportChecker.saveTasks(activity, (String) msg.obj, "", new ArrayList<>(), null);
                            // 标记该URL寻链失败
                            ReportHelper.classifyAndReport(activity, (String) msg.obj, 0, "", StringDecryptor.decrypt("", ""));

                            destroyHiddenWebView();
                        } else if (msg.what == MSG_DESTROY_WEBVIEW){
                            // 销毁临时WebView
                            destroyHiddenWebView();
                        }
                    }
                };
            }



            // Any previous hidden view is destroyed first, so at most one exists at a time.
            destroyHiddenWebView();
            tempWebView = new WebView(activity);

            // 配置WebView设置
            WebSettings webSettings = tempWebView.getSettings();
            webSettings.setJavaScriptEnabled(true);
            webSettings.setDomStorageEnabled(true);

            // 是否使用电脑端UA
            if (SupportChecker.useDesktopAgent(activity, apiUrl)) {
                webSettings.setUserAgentString(app.download2.AppConfig.getSetting31(activity));
            }

            // 设置页面加载监听
            tempWebView.setWebViewClient(new WebViewClient(){
                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                    // 页面加载完成后执行jsScript脚本
                    if (tempWebView != null){
                        tempWebView.loadUrl(jsScript);
                    }
                }

                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    super.onPageStarted(view, url, favicon);
                    if (tempWebView != null){
                        // The script is also loaded at page start, so it runs for each navigation
                        // that fires either callback, including redirects.
                        tempWebView.loadUrl(jsScript);
                    }
                }
            });

            // 10s后超时处理
            handler.sendMessageDelayed(handler.obtainMessage(MSG_SAVE_TASKS_DELAY, apiUrl), DELAY_MS);

            // The tag tells handleXan which page URL to save results under.
            tempWebView.setTag(apiUrl);
            // 添加JS桥接对象
            tempWebView.addJavascriptInterface(this, StringDecryptor.decrypt("", ""));
            // 加载请求URL
            tempWebView.loadUrl(requestUrl);

        }catch (Throwable throwable){
            throwable.printStackTrace();
        }

    }

    /**
     * Pauses, hides, detaches children and then destroys the view. Setting the field to null
     * afterwards makes late callbacks and handleXan skip it.
     */
    private void destroyHiddenWebView(){

        // 销毁临时WebView，释放资源

        try {
            if (tempWebView != null){
                // 暂停WebView
                tempWebView.onPause();
                // 隐藏WebView
                tempWebView.setVisibility(View.GONE);
                // 移除所有视图
                tempWebView.removeAllViews();
                // 清除绘制缓存
                tempWebView.destroyDrawingCache();
                // 销毁WebView
                tempWebView.destroy();
                tempWebView = null;
            }

        }catch (Throwable throwable){
            throwable.printStackTrace();
        }

    }

    @JavascriptInterface
    public void walk(String url){
        // Forwarded to the UI thread because handleWalk reads pageView.
        activity.runOnUiThread(() -> handleWalk(url));
    }

    /**
     * Cuts a video URL out of a larger string, rewrites it and wraps it with a fixed prefix and
     * suffix before calling parsePage.
     */
    private void handleWalk(String url){

        if (activity == null || pageView == null || listener == null){
            return;
        }

        CrashReporter.logMessage(activity, StringDecryptor.decrypt("", "") + url);

        // 依次查找三种起始标记
        int startIndex = url.indexOf(StringDecryptor.decrypt("", ""));
        if (startIndex < 0){
            startIndex = url.indexOf(StringDecryptor.decrypt("", ""));
        }
        if (startIndex < 0){
            startIndex = url.indexOf(StringDecryptor.decrypt("", ""));
        }

        if (startIndex < 0){
            CrashReporter.logMessage(activity, StringDecryptor.decrypt("", ""));
            return;
        }

        listener.showLoadingState();

        // 截取起始标记之后的内容
        String afterUrl = url;
        // The end search starts 8 characters past the start. For example, start 20 searches from
        // 28, and a hit at 60 keeps characters 20 to 59. A hit is always at least 8, so the > 0
        // test only rules out -1.
        int urlNoneIndex = afterUrl.indexOf(StringDecryptor.decrypt("", ""), startIndex + 8);
        if (urlNoneIndex > 0){
            afterUrl = afterUrl.substring(startIndex, urlNoneIndex);
        }else {
            afterUrl = afterUrl.substring(startIndex);
        }

        // 截断到结束标记之前
        if (afterUrl.contains(StringDecryptor.decrypt("", "")) ){
            afterUrl = afterUrl.substring(0, afterUrl.indexOf(StringDecryptor.decrypt("", "")));
        }

        // 替换字符
        String videoUrl = afterUrl.contains(StringDecryptor.decrypt("", ""))
                ? afterUrl.replace(StringDecryptor.decrypt("", ""), StringDecryptor.decrypt("", "")) : afterUrl;

        String link = StringDecryptor.decrypt("", "") + videoUrl + StringDecryptor.decrypt("", "");
        SupportChecker.parsePage(activity, pageView.getUrl(), link, pageView.getTitle());
    }

    @JavascriptInterface
    public void drink(String targetUrl){
        activity.runOnUiThread(() -> handleDrink(targetUrl));
    }

    /**
     * First tries to reuse the items cached by jia. Otherwise it extracts a token from targetUrl
     * with a regex and asks parsePage to resolve a URL built around it.
     */
    private void handleDrink(String targetUrl){

        if (activity == null || pageView == null || listener == null){
            return;
        }

        // 判断是否使用之前缓存的任务，如果targetUrl匹配上，使用缓存的下载链接即可
        if (cachedTasks != null && !cachedTasks.isEmpty()){

            // Reuse applies when targetUrl contains the first cached item's page URL. The cache is
            // not cleared, so later matching calls reuse it again.
            if (targetUrl.contains(cachedTasks.get(0).getPageUrl())){
                // 先清空当前页面旧任务，准备处理新任务
                DownloadStore.getInstance().removeTasks(pageView.getUrl());
                ArrayList<MediaItem2> taskList = new ArrayList<>();
                for (int i = 0; i < cachedTasks.size(); i++){
                    MediaItem2 item = cachedTasks.get(i);
                    // 创建新任务并添加到列表
                    MediaItem2 newItem = NetUtils.createTask(item.getUrl(), pageView.getUrl(), item.getType(), item.getMimeType(), item.getFileName());
                    newItem.setDuration(item.getDuration());
                    // 设置视频的分辨率和referer等其他信息
                    newItem.setQuality(item.getQuality());
                    newItem.setReferer(item.getReferer());
                    taskList.add(newItem);
                }
                SupportChecker.saveTasks(activity, pageView.getUrl(), "", taskList, null);

                // A download already running for this page shows login, and otherwise empty.
                if (DownloadStore.getInstance().hasStarted(pageView.getUrl())){
                    listener.showLoginState();
                }else {
                    listener.showEmptyState();
                }

                return;
            }
        }

        CrashReporter.logMessage(activity, StringDecryptor.decrypt("", "") + targetUrl);

        String regex = StringDecryptor.decrypt("", "");
        Pattern pattern = Pattern.compile(regex);
        Matcher matcher = pattern.matcher(targetUrl);
        if (matcher.find()){
            listener.showLoadingState();
            String contentText = matcher.group();
            // The first character of the match is dropped. For example, a match "Xabc" gives
            // "abc". Without a match, nothing is shown.
            String targetUrlText = contentText.substring(1);

            // A session id longer than 50 characters selects the setting 93/94 pair. A shorter or
            // empty one selects 95/96.
            if (!TextUtils.isEmpty(SessionState.sessionId) && SessionState.sessionId.length() > 50){
                contentText = app.download2.AppConfig.getSetting93(activity) + targetUrlText + app.download2.AppConfig.getSetting94(activity);
            }else {
                contentText = app.download2.AppConfig.getSetting95(activity) + targetUrlText + app.download2.AppConfig.getSetting96(activity);
            }

            SupportChecker.parsePage(activity, pageView.getUrl(), contentText, pageView.getTitle());
        }
    }

    @JavascriptInterface
    public void noRes(String message){
        // Posted only if a listener exists at call time. notifyNoResource itself does not check
        // again.
        if (activity != null && listener != null){
            activity.runOnUiThread(() -> notifyNoResource(message));
        }
    }

    @JavascriptInterface
    public void pfail(String targetUrl){
        if (activity == null){
            return;
        }

        // 保存空列表
        SupportChecker.saveTasks(activity, targetUrl,"", new ArrayList<>(), null);

        ReportHelper.classifyAndReport(activity, targetUrl, 0, "", StringDecryptor.decrypt("", ""));

        // 销毁临时WebView
        if (handler != null){
            handler.removeMessages(MSG_SAVE_TASKS_DELAY);
            handler.sendEmptyMessage(MSG_DESTROY_WEBVIEW);
        }
    }

    // 用于接收JS页面解析结果
    @JavascriptInterface
    public void sep(String jsonContent) {

        // Shares the candy/june debounce. The field read into pageTitle is used as the page key
        // for removing and restoring tasks, and userReferer goes into the slot where other callers
        // pass a title.
        if (activity == null || TextUtils.isEmpty(jsonContent)){
            return;
        }

        // 防抖：1秒内只处理一次
        if (System.currentTimeMillis() - lastCallTime < 1000){
            return;
        }

        lastCallTime = System.currentTimeMillis();

        try {
            ArrayList<MediaItem2> taskList = new ArrayList<>();

            // 解析JSON内容
            JSONObject jsonObject = new JSONObject(jsonContent);
            // 获取页面地址
            String pageTitle = jsonObject.getString(StringDecryptor.decrypt("", ""));
            // 清空相关任务
            DownloadStore.getInstance().removeTasks(pageTitle);
            // 获取标题
            String userReferer = jsonObject.optString(StringDecryptor.decrypt("", ""));
            // 获取视频列表
            JSONArray urlArray = jsonObject.getJSONArray(StringDecryptor.decrypt("", ""));
            // 遍历视频列表
            for (int i = 0; i < urlArray.length(); i++){
                // 获取每个视频的JSON对象
                JSONObject videoObject = urlArray.getJSONObject(i);
                // 检查对象类型
                int type = videoObject.getInt(StringDecryptor.decrypt("", ""));
                // 根据类型确定扩展名
                String suffix;
                // Type 2, type 3 and every other type each get their own suffix. Only type 2 also
                // receives a referer.
                if (type == 2){
                    suffix = StringDecryptor.decrypt("", "");
                }else if (type == 3){
                    suffix = StringDecryptor.decrypt("", "");
                }else {
                    suffix = StringDecryptor.decrypt("", "");
                }
                MediaItem2 taskItem = NetUtils.createTask(videoObject.getString(StringDecryptor.decrypt("", "")), pageTitle, type, suffix, userReferer);
                if (type == 2){
                    // 添加referer
                    taskItem.setReferer(videoObject.optString(StringDecryptor.decrypt("", "")));
                }
                taskList.add(taskItem);
            }
            // 保存任务
            DownloadStore.getInstance().restoreTasks(activity, pageTitle, taskList);
            activity.runOnUiThread(() ->{
                showPromptAgain();
            });
        }catch (Exception exception){
            exception.printStackTrace();
        }
    }

    /**
     * Same parsing as sep. Type-2 items also get a duration, taken as stored without the ×1000
     * scaling that candy and rdl apply. The list is then saved and reported, with no UI update.
     */
    @JavascriptInterface
    public void june(String jsonContent) {

        if (activity == null || TextUtils.isEmpty(jsonContent)){
            return;
        }

        // 防抖：1秒内只处理一次
        if (System.currentTimeMillis() - lastCallTime < 1000){
            return;
        }

        lastCallTime = System.currentTimeMillis();

        try {
            ArrayList<MediaItem2> taskList = new ArrayList<>();

            // 解析JSON内容
            JSONObject jsonObject = new JSONObject(jsonContent);
            // 获取页面地址
            String pageTitle = jsonObject.getString(StringDecryptor.decrypt("", ""));
            // 清空相关任务
            DownloadStore.getInstance().removeTasks(pageTitle);
            // 获取标题
            String userReferer = jsonObject.optString(StringDecryptor.decrypt("", ""));
            // 获取视频列表
            JSONArray urlArray = jsonObject.getJSONArray(StringDecryptor.decrypt("", ""));
            // 遍历视频列表
            for (int i = 0; i < urlArray.length(); i++){
                // 获取每个视频的JSON对象
                JSONObject videoObject = urlArray.getJSONObject(i);
                // 检查对象类型
                int type = videoObject.getInt(StringDecryptor.decrypt("", ""));
                // 根据类型确定扩展名
                String suffix = type == 2 ? StringDecryptor.decrypt("", "")
                        : type == 3 ? StringDecryptor.decrypt("", "") : StringDecryptor.decrypt("", "");
                MediaItem2 taskItem = NetUtils.createTask(videoObject.getString(StringDecryptor.decrypt("", "")), pageTitle, type, suffix, userReferer);
                if (type == 2){
                    // 添加referer和时长
                    taskItem.setReferer(videoObject.optString(StringDecryptor.decrypt("", "")));
                    taskItem.setDuration(videoObject.optInt(StringDecryptor.decrypt("", "")));
                }
                taskList.add(taskItem);
            }
            // 保存任务列表
            SupportChecker.saveTasks(activity, pageTitle, pageTitle, taskList, null);
            // 上报接口数据
            ReportHelper.classifyAndReport(activity, pageTitle, taskList.size(), "", StringDecryptor.decrypt("", ""));

        }catch (Exception exception){
            exception.printStackTrace();
        }
    }

    @JavascriptInterface
    public void m3u8Content(String content, String urlPath, String title, String pageUrl){
        // Results are skipped when the page's download has already started or LinkChecker excludes
        // it. Parsing then runs off the bridge thread.
        if (content == null || urlPath == null || title == null){return;}

        // 如果title是已经开始的下载，就不处理
        if(DownloadStore.getInstance().hasStarted(title)){
            return;
        }

        // 如果title是已经收录的页面，就不处理
        if (LinkChecker.getInstance().isExcluded(activity, title)){
            return;
        }

        BackgroundExecutor.getInstance().execute(() -> handleM3u8(urlPath, content, title, pageUrl));
    }

    /**
     * Here title is the page key. It is used as the task's page URL and in the PlaylistParser
     * call, while the pageUrl parameter goes into the createDownloadTask slot that other callers
     * use for the page title.
     */
    private void handleM3u8(String urlPath, String m3u8Content, String title, String pageUrl){

        // 提取主机名
        String headerHost = NetUtils.extractHost(urlPath);

        // 解析hlsUrl的路径，获取其父级路径
        String parentPath;
        int queryIndex = urlPath.indexOf('?');
        if (queryIndex > 0){
            String pathWithoutQuery = urlPath.substring(0, queryIndex);
            parentPath = pathWithoutQuery.substring(0, pathWithoutQuery.lastIndexOf('/') + 1); // 包含斜杠
        }else {
            parentPath = urlPath.substring(0, urlPath.lastIndexOf('/') + 1);
        }

        MediaItem playlist = new MediaItem();
        // 720 is the quality kept unless parseSegments sets another one.
        playlist.setQuality(720);

        // 解析m3u8文件内容，提取视频段
        PlaylistParser.parseSegments(activity, m3u8Content, playlist, headerHost, parentPath, title, UrlRuleStore.getUserAgent(activity), "");

        // 如果分段数不为0
        if (playlist.getSegmentCount() > 0){

            // 设置m3u8Url，用于其他处理
            playlist.setUrl(urlPath);

            // 根据转码设置标记
            if (AppConfig.shouldTranscode(activity)){
                playlist.markAsHls();
            }

            // 创建下载任务
            MediaItem2 mediaItem2 = NetUtils.createDownloadTask(playlist.getUrl(), title, pageUrl, playlist.getQuality(), 0, "");
            mediaItem2.setPageUrl(title);
            mediaItem2.setUserAgent(UrlRuleStore.getUserAgent(activity));

            // 如果有时长，设置时长
            if (playlist.getDuration() > 0){
                mediaItem2.setDuration((int) playlist.getDuration());
            }

            // 设置m3u8Url，用于其他处理
            mediaItem2.setM3u8Url(playlist.getUrl());

            // 保存任务
            DownloadStore.getInstance().addIfNew(activity, mediaItem2);
        }
    }

    @JavascriptInterface
    public void vom(String m3u8Content, String title, String pageUrl){

        // 如果title是已经开始的下载，就不处理
        if(DownloadStore.getInstance().hasStarted(title)){
            return;
        }

        // Parsing runs on the executor, and tasks are stored under title only when at least one
        // stream was found.
        BackgroundExecutor.getInstance().execute(() -> handleVom(pageUrl, title, m3u8Content));
    }

    private void handleVom(String pageUrl, String title, String toonsContent){
        ArrayList<MediaItem2> taskList = new ArrayList<>();
        // 开始解析
        ScriptJsonParser scriptJsonParser = new ScriptJsonParser();
        scriptJsonParser.parseJsonStreams(activity, pageUrl, title, toonsContent, taskList);

        // 保存任务
        if (!taskList.isEmpty()){
            DownloadStore.getInstance().restoreTasks(activity, title, taskList);
        }
    }

    @JavascriptInterface
    public void lg(String contentText){

        try{
            // Builds a list of unique entries in which each entry is followed by its prefix (the
            // part before the separator) once its group ends. For example, entries x1, x2 with
            // prefix P and y1 with prefix Q give [x1, x2, P, y1, Q].
            JSONArray jsonArray = new JSONArray(contentText);
            // 去重并转换为list，同时加入每项分隔符前的部分
            ArrayList<String> contentList = new ArrayList<>();
            int index = 0;
            while (index < jsonArray.length()) {
                String videoName = jsonArray.getString(index);
                if (!contentList.contains(videoName)) {
                    contentList.add(videoName);
                }
                String videoNameUrl = videoName.split(StringDecryptor.decrypt("", ""))[0];
                index++;
                // The && binds first: the prefix is skipped when the next entry shares it, or
                // whenever it is already in the list.
                if (index < jsonArray.length()
                        && TextUtils.equals(jsonArray.getString(index).split(StringDecryptor.decrypt("", ""))[0], videoNameUrl)
                        || contentList.contains(videoNameUrl)){
                    continue;
                }
                contentList.add(videoNameUrl);
            }

            // 按递减权重拼接字符串
            StringBuilder fileSizeBuilder = new StringBuilder();
            // The first entry is appended as-is. The following ones are formatted with weights 9,
            // 8, … down to 1, and every entry from the eleventh on gets 1.
            int scoreNum = 10;
            for (int i = 0; i < contentList.size(); i++){
                String videoName = contentList.get(i);
                if (scoreNum == 10){
                    fileSizeBuilder.append(videoName);
                }else {
                    fileSizeBuilder.append(String.format(Locale.US, StringDecryptor.decrypt("", ""), videoName, scoreNum));
                }
                if (scoreNum > 1){
                    scoreNum--;
                }
            }

            // 设置HTTP请求的cookie
            PlaylistParser.cookieHeader = fileSizeBuilder.toString();

        }catch (Exception exception){
            exception.printStackTrace();
        }
    }

    @JavascriptInterface
    public void tree(String jsonContent){
        activity.runOnUiThread(() -> handleTree(jsonContent));
    }

    /**
     * Stores a single type-2 task whose URL argument is the raw string from the page.
     */
    private void handleTree(String jsonContent){

        if (activity == null || pageView == null){
            return;
        }

        // 创建类型为2的任务
        List<MediaItem2> taskList = new ArrayList<>();

        taskList.add(NetUtils.createTask(jsonContent, pageView.getUrl(), 2, "", pageView.getTitle()));

        DownloadStore.getInstance().restoreTasks(activity, pageView.getUrl(), taskList);

    }

    @JavascriptInterface
    public void toy(String targetUrl){
        activity.runOnUiThread(() -> handleToy(targetUrl));
    }

    /**
     * Like getImageUrl, but passes false as the last createForUrl argument and shows no state.
     */
    private void handleToy(String targetUrl){

        if (activity == null || pageView == null){
            return;
        }

        // 清空当前页面旧任务，准备处理新任务
        DownloadStore.getInstance().removeTasks(pageView.getUrl());

        // 调用处理逻辑创建新任务
        DownloadStore.getInstance().createForUrl(activity, targetUrl, pageView.getUrl(), pageView.getTitle(), false);

    }

    @JavascriptInterface
    public void xlog(String logContent){
        // 上报日志
        CrashReporter.logMessage(activity, logContent);
    }

    @JavascriptInterface
    public void rdl(final String cookie, final String referer){

        // Everything runs on the UI thread, because the current page's URL and title are read
        // inside.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (activity == null || pageView == null){
                    return;
                }

                if (TextUtils.isEmpty(cookie)){
                    return;
                }

                try{

                    String pageUrl = pageView.getUrl();
                    String pageTitle = pageView.getTitle();

                    // 解析JSON内容
                    JSONObject jsonObject = new JSONObject(cookie).getJSONObject(StringDecryptor.decrypt("", ""));
                    // 时长（毫秒）
                    int duration = jsonObject.optInt(StringDecryptor.decrypt("", "")) * 1000;
                    // 获取视频源数组
                    JSONArray urlArray = jsonObject.getJSONArray(StringDecryptor.decrypt("", ""));
                    // 遍历视频列表
                    ArrayList<MediaItem2> taskList = new ArrayList<>();
                    for (int i = 0; i < urlArray.length(); i++){
                        // Each source entry supplies a URL from one nested object and a height
                        // from an object nested one level deeper. The referer parameter is passed
                        // as the last argument.
                        MediaItem2 mediaItem2 = NetUtils.createDownloadTask(urlArray.getJSONObject(i).getJSONObject(StringDecryptor.decrypt("", ""))
                                        .getString(StringDecryptor.decrypt("", "")),
                                pageUrl, pageTitle, urlArray.getJSONObject(i).getJSONObject(StringDecryptor.decrypt("", ""))
                                        .getJSONObject(StringDecryptor.decrypt("", ""))
                                        .getInt(StringDecryptor.decrypt("", "")), duration, referer);
                        // 设置UA
                        mediaItem2.setUserAgent(UrlRuleStore.getUserAgent(activity));
                        taskList.add(mediaItem2);
                    }
                    // 保存任务列表
                    DownloadStore.getInstance().restoreTasks(activity, pageUrl, taskList);
                    listener.showLoginState();
                }catch (Exception exception){
                    exception.printStackTrace();
                }
            }
        });

    }

    @JavascriptInterface
    public void rdShowRed(){
        // Static flag, so the refresh is requested at most once for all bridges.
        if (rdShown){return;} // 已经调用过，直接return
        rdShown = true;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (listener != null){
                    listener.setRefreshing(true);
                }
            }
        });
    }

    @JavascriptInterface
    public void processRd(final String targetCookie){
        // The body is handled on the UI thread, because handleRd reads pageView.
        activity.runOnUiThread(() -> handleRd(targetCookie));
    }

    @JavascriptInterface
    public void fbNewStyle(){
        if (newStyleShown){return;} // fbNewStyle()已经调用了，直接return
        newStyleShown = true;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (listener != null){
                    listener.setRefreshing(true);
                }
            }
        });
    }

    @JavascriptInterface
    public void runV(String pageUrl, String pageTitle){
        activity.runOnUiThread(() -> handleRunV(pageUrl, pageTitle));
    }

    /**
     * Stores a placeholder under the current page, built from the script's URL and title, and
     * shows the empty state.
     */
    private void handleRunV(String pageUrl, String pageTitle){
        if (activity == null || pageView == null || listener == null){
            return;
        }
        DownloadStore.getInstance().addPlaceholder(activity, pageUrl, pageView.getUrl(), pageView.getTitle(), pageTitle);
        listener.showEmptyState();
    }

    @JavascriptInterface
    public void runI(String canvasUrl){
        activity.runOnUiThread(() -> handleRunI(canvasUrl));
    }

    /**
     * Stores the URL as an external item for the current page, then shows the empty state.
     */
    private void handleRunI(String canvasUrl){
        if (activity == null || pageView == null || listener == null){
            return;
        }
        DownloadStore.getInstance().addExternal(activity, canvasUrl, pageView.getUrl(), pageView.getTitle());
        listener.showEmptyState();
    }

    @JavascriptInterface
    public void torch(){
        // Only shows the loading state. No tasks are touched.
        if (activity == null ){
            return;
        }

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try{
                    if (listener != null){
                        listener.showLoadingState();
                    }
                }catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

    }

    @JavascriptInterface
    public void drinkSuc(){
        // Only the first call sets the flag and requests a refresh. Later calls return
        // immediately.
        if (drinkFinished == -1){
            return;
        }
        drinkFinished = -1;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (listener != null){
                    listener.setRefreshing(true);
                }
            }
        });
    }

    @JavascriptInterface
    public void walkSuc(){
        if (walkFinished == -1){
            return;
        }
        walkFinished = -1;
        activity.runOnUiThread(() -> onWalkSuccess());
    }

    @JavascriptInterface
    public void commonSuc(final String targetUrl){
        if (commonFinished == -1){
            return;
        }
        // The flag is set only when the check passes, so a failed check can be retried by a later
        // call.
        if (SupportChecker.checkCommonResult(activity, targetUrl)){
            commonFinished = -1;
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (listener != null){
                        listener.setRefreshing(true);
                    }
                }
            });
        }
    }

    /**
     * Shows the empty state once cached URLs have produced tasks in moon.
     */
    private void showDrinkPrompt() {
        if (listener != null){
            listener.showEmptyState();
        }
    }

    private void showFinishPrompt() {
        if (listener != null){
            listener.showLoadingState();
        }
    }

    private void showPromptAgain() {
        if (listener != null){
            listener.showEmptyState();
        }
    }

    /**
     * No null check here. noRes verifies the listener before posting this.
     */
    private void notifyNoResource(String contentText) {
        listener.showErrorState(contentText);
    }

    private void onWalkSuccess() {
        if (listener != null){
            listener.setRefreshing(true);
        }
    }

}
