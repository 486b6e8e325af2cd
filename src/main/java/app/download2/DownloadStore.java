/*
 * Keeps download tasks grouped by page address in two maps. One is tasks, filled by addTask, which
 * may hand new items to DownloadStarter. The other is pendingTasks, which holds items parked when
 * SupportChecker accepts the page but reports no resume support. The public entry points build or
 * receive a MediaItem2 and route it through enqueueTask, queueTask or straight to addTask. Later,
 * restoreTasks moves supplied or pending items into tasks and drops the page's pending list.
 * Queries read the per-page lists, and callers share one store through getInstance.
 */
package app.download2;

import app.task.DownloadCallbacks;
import app.log.AppLogger;
import app.model.MediaItem2;
import app.res.StringDecryptor;
import app.support.SupportChecker;
import app.util.FileUtils;

import android.content.Context;
import android.text.TextUtils;
import android.webkit.CookieManager;
import android.webkit.MimeTypeMap;
import android.webkit.URLUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * 下载任务管理类
 */
public class DownloadStore {
    //Download 单例
    private static DownloadStore instance;
    //保存所有下载任务的集合(HashMap<String,ArrayList<MediaItem2>) key为页面地址，value为对应的下载任务
    private HashMap<String, ArrayList<MediaItem2>> tasks = new HashMap<>();
    //保存等待处理下载的任务
    private HashMap<String, ArrayList<MediaItem2>> pendingTasks = new HashMap<>();

    /**
     * 创建task并且保存到集合中
     * @param url 文件地址
     * @param referer 页面地址
     * @param category 文件种类
     * @param mime 文件mime
     * @param fileName 文件名
     * @return 创建的 mediaItem2
     */
    private MediaItem2 createTask(Context context, String url, String referer, int category, String mime, String fileName) {
        //根据属性创建对应的 mediaItem2 对象
        MediaItem2 task = NetUtils.createTask(url, referer, category, mime, fileName);
        //保存到集合中
        enqueueTask(context, task);
        // The item is returned even when enqueueTask parked it in pendingTasks or dropped it
        // because the page already has a started task, so a non-null result does not mean it
        // reached tasks.
        return task;
    }

    /**
     * 保存下载任务进入集合并且开始处理此任务
     * @param context 上下文
     * @param d 下载任务
     */
    private synchronized void addTask(Context context, MediaItem2 d) {
        // A null item is dropped silently.
        if(d == null) {
            return;
        }
        //如果集合不存在则创建一个新的集合
        if(tasks == null) {
            tasks = new HashMap<>();
        }
        //优化，如果存在完全相同的下载任务则到此为止
        ArrayList<MediaItem2> tempList = tasks.get(d.getPageUrl());
        if (tempList != null && !tempList.isEmpty()) {
            // The scan runs over a copy, so the loop does not walk the live list that this method
            // later adds to.
            ArrayList<MediaItem2> temp = new ArrayList<>(tempList);
            for (MediaItem2 item : temp) {
                if (item != null) {
                    String itemName = item.getUrl();
                    // An item with the same file URL on the same page ends the call here: the new
                    // item is not stored, started or reported to the listener.
                    if (!TextUtils.isEmpty(itemName) && itemName.equals(d.getUrl())) {
                        item.setUrl(d.getUrl());
                        return;
                    }
                }
            }
        }
        //自动捕获 cookie
        if (!TextUtils.isEmpty(d.getPageUrl())) {
            // Cookies are looked up only for a non-empty page address, because attachCookies
            // matches that address against the URL rule lists.
            attachCookies(context, d);
        }

        //还需要检测是否是有desc的文件名
        if(TextUtils.isEmpty(d.getFileName())) {
            // With no file name set, the registered listener, if any, derives one from the item
            // before storing; with no listener the name stays empty.
            DownloadCallbacks.DownloadListener listener = DownloadCallbacks.listener;
            if (listener != null) {
                d.setFileName(listener.resolveFileName(d));
            }
        }
        //通过页面地址取出对应的列表
        ArrayList<MediaItem2> list = tasks.get(d.getPageUrl());
        //不为空则直接加入，否则创建新的list集合在添加
        if(list != null) {
            // Adding to the list the map already holds means anyone holding an earlier getTasks
            // result for this page sees the new item.
            list.add(d);
        } else {
            list = new ArrayList<>();
            list.add(d);
            // The first item for a page creates and registers its list, so later getTasks calls
            // return this same instance.
            tasks.put(d.getPageUrl(), list);
        }
        //直接先执行下载
        if(d.getSize() <= 0) {
            // Only items with size zero or less are started here; an item arriving with a positive
            // size, such as addDownload with a known length, is stored but not started by this
            // method.
            DownloadStarter downloadStarter= new DownloadStarter();
            downloadStarter.start(context, d);
        }
        //通知监听器此页面地址的任务列表已更新
        DownloadCallbacks.DownloadListener listener = DownloadCallbacks.listener;
        if (listener != null) {
            // After every successful add the listener gets the live list for the page together
            // with true.
            listener.onLinksFound(d.getPageUrl(), list, true);
        }
    }

    /**
     * 断点续传,添加到 地址链接 对应的集合中
     * @param context 上下文
     * @param d 添加到集合中
     */
    private void queueTask(Context context, MediaItem2 d) {
        //如果不是无效链接,
        if(SupportChecker.isValidLink(context, d.getPageUrl())) {
            //且支持断点续传
            if(SupportChecker.supportsResume(d.getPageUrl())) {
                //已存在可续传的任务则不再添加
                if (hasResumable(d.getPageUrl())) {
                    // This path is used by addIfNew. Unlike enqueueTask, it refuses the item only
                    // when some stored task has a nonzero state and is not stopped, so a page
                    // whose tasks are all stopped can take a new one.
                    return;
                }
                //直接加入下载库
                addTask(context, d);
            } else {
                //否则保存到一个临时集合中
                addPending(d);
            }
        } else {
            //是无效链接,也 直接加入下载库
            addTask(context, d);
        }

    }

    /**
     * 正常下载,添加到 地址链接 对应的集合中
     * @param context 上下文
     * @param d 添加到集合中
     */
    private void enqueueTask(Context context, MediaItem2 d ) {
        //如果不是无效链接,
        if(SupportChecker.isValidLink(context, d.getPageUrl())) {
            //且支持断点续传
            if(SupportChecker.supportsResume(d.getPageUrl())) {
                //已存在已开始的任务则不再添加
                if (hasStarted(d.getPageUrl())) {
                    // This check is stricter than queueTask's: any task on the page with a nonzero
                    // state, stopped or not, drops the new item instead of parking it.
                    return;
                }
                //直接加入下载库
                addTask(context, d);
            } else {
                //否则保存到一个临时集合中
                addPending(d);
            }
        } else {
            //是无效链接,也 直接加入下载库
            addTask(context, d);
        }

    }

    /**
     *
     * @param d 保存到链接对应的待下载列表集合中
     */
    private void addPending(MediaItem2 d) {
        //如果链接任务集合不存在
        if(pendingTasks == null) {
            pendingTasks = new HashMap<>();
        }
        //取出对应的页面链接集合
        ArrayList<MediaItem2> list = pendingTasks.get(d.getPageUrl());
        // Pending items are grouped by page address like tasks; no duplicate check is made, so
        // queuing the same item twice stores it twice.
        if(list != null) {//如果存在,直接加入到集合中
            list.add(d);
        } else {//如果该链接不存在,创建一个新的列表,并保存到任务列表中
            list = new ArrayList<>();
            list.add(d);
            pendingTasks.put(d.getPageUrl(), list);
        }
    }

    //清除此页面地址暂时保存的待下载任务列表
    private void clearPending(String referer) {
        if(!TextUtils.isEmpty(referer)) {
            if(pendingTasks != null) {
                // The whole pending list for the page is removed; an empty referer leaves the map
                // untouched.
                pendingTasks.remove(referer);
            }
        }
    }

    /**
     * 是否存在状态不为0且未停止的任务
     * @param referer 页面地址
     * @return 是否已有该页面资源
     */
    private boolean hasResumable(String referer) {

        // getTasks never returns null, so an unknown or empty page gives false without entering
        // the loop.
        boolean exists = false;
        //取出页面地址列表
        ArrayList<MediaItem2> list = getTasks(referer);
        int size = list.size();
        MediaItem2 item;
        //遍历页面地址列表，查找对应item
        for(int i = 0; i < size; i++) {
            item = list.get(i);
            if(item.getState() != 0 && !item.isStopped()) {
                exists = true;
                break;
            }
        }
        return exists;
    }

    //获取唯一的一个下载类
    public static DownloadStore getInstance() {
        // The store is created on the first call and reused afterwards, so every caller shares the
        // same two maps.
        if(instance == null) {
            instance = new DownloadStore();
        }
        return instance;
    }

    //抓取cookie
    private void attachCookies(Context context, MediaItem2 d) {
        // Whitelisted pages get the cookies stored for the page address, and blacklisted ones get
        // those for the file URL. Pages on neither list get no cookie, and the whitelist check
        // wins when both match.
        if(UrlRuleStore.matchesWhitelist(context, d.getPageUrl())) {
            String cookies = CookieManager.getInstance().getCookie(d.getPageUrl());
            if (!TextUtils.isEmpty(cookies)) {
                // An empty cookie string leaves any cookie already on the item unchanged.
                d.setCookie(cookies);
            }
        } else if(UrlRuleStore.matchesBlacklist(context, d.getPageUrl())) {
            String cookies = CookieManager.getInstance().getCookie(d.getUrl());
            if (!TextUtils.isEmpty(cookies)) {
                d.setCookie(cookies);
            }
        }
    }

    //清空此页面地址的下载任务
    public void removeTasks(String referer) {
        if(tasks != null) {
            ArrayList<MediaItem2> list = tasks.get(referer);
            if(list != null && !list.isEmpty()) {
                // The list is cleared in place and its key kept, so lists handed out earlier by
                // getTasks become empty too and later adds reuse the same instance.
                list.clear();
            }
        }
    }

    /**
     * 恢复下载任务，并且移除原来存储在集合中的任务
     * @param context 上下文（）
     * @param referer 页面地址
     * @param tasks 将这些任务加入到 mediaItem集合中
     */
    public void restoreTasks(Context context, String referer, List<MediaItem2> tasks) {
        //传入的列表有内容时，用它替换当前任务
        if(tasks != null && !tasks.isEmpty()) {
            // If the first stored task is already completed, the supplied list is ignored, and the
            // return also skips clearPending, so pending items survive.
            ArrayList<MediaItem2> arrayList = getTasks(referer);
            if(arrayList != null && !arrayList.isEmpty()) {
                MediaItem2 mediaItem2= arrayList.get(0);
                //如果第一项已完成，则不用理会
              if(mediaItem2.isCompleted()) {
                  return;
              }
            }
            //重新添加所有数据之前，必须先删除旧数据
            removeTasks(referer);
            //逐个添加到 下载任务列表中
            for(int i = 0; i < tasks.size(); i++) {
                addTask(context, tasks.get(i));
            }
        } else {
            //否则添加待下载列表
            ArrayList<MediaItem2> arrayList = getPendingTasks(referer);
            // getPendingTasks returns null when the page has no pending list, hence the null
            // check.
            if(arrayList != null && !arrayList.isEmpty()) {
                for(int i = 0; i < arrayList.size(); i++) {
                    // Pending items go straight to addTask, bypassing the resume checks that
                    // parked them.
                    addTask(context, arrayList.get(i));
                }
            }
        }
        //最后清空待下载列表
        clearPending(referer);
    }

    //根据url后缀判断文件种类，并创建对应的下载任务
    public MediaItem2 createForUrl(Context context, String url, String referer, String desc, boolean isLoadRes) {
        //url为空，直接返回
        if(TextUtils.isEmpty(url)) {
            // An empty URL yields null; a returned item may still be pending or unstored, as with
            // createTask.
            return null;
        } else {
            //获取url的后缀
            String urlSuffix = MimeTypeMap.getFileExtensionFromUrl(url);
            //根据后缀判断文件种类
            //后缀合法
            if (!TextUtils.isEmpty(urlSuffix) && urlSuffix.length() >= 3) {
                MimeTypeMap instance = MimeTypeMap.getSingleton();
                String mimeType = instance.getMimeTypeFromExtension(urlSuffix);
                //首先文档类型文件
                if (FileTypes.getInstance().isDocument(urlSuffix)) {
                    //如果mime为空，则由后缀拼出，否则直接使用mime
                    String mime = !TextUtils.isEmpty(mimeType) ? mimeType : StringDecryptor.decrypt("", "") + urlSuffix;
                    AppLogger.getInstance().logError(context, StringDecryptor.decrypt("", "") +url);
                    return createTask(context, url, referer, 2, mime, desc);
                } else {
                    //判断是否是 图片
                    if (isLoadRes && FileTypes.getInstance().isImage(urlSuffix)) {
                        return createTask(context, url, referer, 3, !TextUtils.isEmpty(mimeType) ? mimeType : StringDecryptor.decrypt("", "") + urlSuffix, desc);
                    } else if (FileTypes.getInstance().isArchive(urlSuffix)) {
                        //判断是否是 压缩文件
                        return createTask(context, url, referer, 4, !TextUtils.isEmpty(mimeType) ? mimeType : StringDecryptor.decrypt("", "") + urlSuffix, desc);
                    } else if (FileTypes.getInstance().isMusic(urlSuffix)) {
                        //判断是否是 音频文件
                        return createTask(context, url, referer, 6, StringDecryptor.decrypt("", ""), desc);
                    } else if (FileTypes.getInstance().isPackage(urlSuffix)) {
                        //判断是否是 安装文件
                        return createTask(context, url, referer, 7, !TextUtils.isEmpty(mimeType) ? mimeType :  StringDecryptor.decrypt("", "") + urlSuffix, desc);
                    }
                }
            }
            return null;
        }
    }

    //加入下载任务
    public void enqueue(Context context, MediaItem2 d) {
        enqueueTask(context, d);
    }

    //addDownload
    public void addDownload(Context context, String url, String referer, String desc, String mime, String action, long length) {
        //创建一个新的下载任务
        MediaItem2 task = NetUtils.createTask(url, referer, 100, "", desc);
        // A positive length here means addTask will not start the download itself, since it only
        // starts items with size zero or less.
        task.setSize(length);
        task.setCookie(CookieManager.getInstance().getCookie(url));
        try {
            //url能否猜出文件名
            String name = URLUtil.guessFileName(url, mime, null);
            task.setMimeType(mime);
            //获取文件类型
            int category = FileTypes.getInstance().getCategoryOfFileName(name);
            //处理action
            if (category == 100) {
                // When the first guessed name still gives category 100, a second guess is made
                // with action passed in place of mime.
                name = URLUtil.guessFileName(url, null, action);
                category = FileTypes.getInstance().getCategoryOfFileName(name);
            }
            //此类型直接忽略
            if (category == 5) {
                // Category 5, which getCategory returns for video-list extensions, ends the call
                // without enqueueing anything.
                return;
            }
            task.setType(category);
            //如果名称不是空，且包含分隔符
            if (!TextUtils.isEmpty(name) && name.contains(StringDecryptor.decrypt("", ""))) {
                //去掉后缀作为文件名
                task.setFileName(name.substring(0, name.lastIndexOf(StringDecryptor.decrypt("", ""))));
                // The name is stored without its last extension and marked fixed.
                task.setNameFixed(true);
            }
        } catch (Exception ex) {
            // An exception skips the remaining naming steps, but the task is still enqueued with
            // whatever was set before the failure.
            ex.printStackTrace();
        }
        enqueueTask(context, task);
    }

    //手动添加下载功能
    public void addExternal(Context context, String referer, String desc, String url) {
        if(TextUtils.isEmpty(referer)) {
            return;
        }
        // desc is cleared here and then passed where createForUrl passes referer, while referer
        // goes in the URL position and url in the file-name position.
        removeTasks(desc);
        String mimeType = StringDecryptor.decrypt("", "");
        MediaItem2 task = NetUtils.createTask(referer, desc, 3,
                referer.contains(StringDecryptor.decrypt("", "")) ? StringDecryptor.decrypt("", "") : mimeType, url);
        // The item uses the app's download directory and a fixed name, and goes straight to
        // addTask, skipping enqueueTask's link and resume checks.
        task.setDownloadDir(FileUtils.getDownloadDir(context).getAbsolutePath());
        task.setNameFixed(true);
        addTask(context, task);
    }

    public void addPlaceholder(Context context, String referer, String desc, String url, String showDescription) {
        if(TextUtils.isEmpty(referer)) {
            return;
        }
        removeTasks(desc);
        // This follows the pattern of addExternal but builds the item with
        // createDownloadTaskWithExtra, two zero numeric arguments and showDescription, and leaves
        // the name unfixed.
        MediaItem2 task = NetUtils.createDownloadTaskWithExtra(referer, desc, url, 0, 0, showDescription, "");
        task.setDownloadDir(FileUtils.getDownloadDir(context).getAbsolutePath());
        addTask(context, task);
    }


    //如没有相同状态的任务，加入下载
    public void addIfNew(Context context, MediaItem2 d) {
        ArrayList<MediaItem2> list = getTasks(d.getPageUrl());
        if(list != null && !list.isEmpty()) {
            MediaItem2 item;
            for(int i = 0; i < list.size(); i++) {
                item = list.get(i);
                if(item == null) {
                    continue;
                }
                // Only state is compared: any stored task on the page whose state equals the new
                // item's blocks it, whatever its URL. For example, a new state-0 item is refused
                // if the page already holds any state-0 item.
                if(d.getState() == item.getState()) {
                    return;
                }
            }
        }
        // Items that pass go through queueTask, the resume-aware path.
        queueTask(context, d);
    }
    //页面地址是否存在已完成的任务
    public boolean hasCompleted(String referer) {
        ArrayList<MediaItem2> list = getTasks(referer);
        boolean completed = false;
        // This relies on getTasks never returning null and stops at the first completed entry.
        int size = list.size();
        MediaItem2 d;
        for(int i = 0; i < size; i++) {
            d = list.get(i);
            if(d == null) {
                continue;
            }
            if(d.isCompleted()) {
                completed = true;
                break;
            }
        }
        return completed;
    }

    //是否存在描述与之相同的下载任务
    public boolean hasReferer(String referer) {
        try {
            if(TextUtils.isEmpty(referer)) {
                return false;
            } else {
                // The value is compared with task file names across every page, not with page
                // addresses; any exception is printed and reported as false.
                return containsReferer(referer, tasks);
            }
        } catch (Exception throwable) {
            throwable.printStackTrace();
        }
        return false;
    }
    //遍历查找是否存在
    private boolean containsReferer(String referer, HashMap<String, ArrayList<MediaItem2>> tasks) {
        if(tasks != null) {
            boolean exists = false;
            ArrayList<MediaItem2> list;
            Iterator<String> iter = tasks.keySet().iterator();
            // The outer loop stops once a match sets exists; the inner break only leaves the
            // current page's list.
            while(iter.hasNext() && !exists) {
                list = tasks.get(iter.next());
                if(list != null) {
                    for(int i = 0; i < list.size(); i++) {
                        MediaItem2 item = list.get(i);
                        if(!TextUtils.isEmpty(item.getFileName()) && !TextUtils.isEmpty(referer)) {
                            if(item.getFileName().equals(referer)) {
                                exists = true;
                                break;
                            }
                        }
                    }
                }
            }
            return exists;
        }
        return false;
    }

    //页面地址是否已经 正在下载了文件（状态不是待下载）
    public boolean hasStarted(String referer) {

        boolean started = false;
        ArrayList<MediaItem2> list = getTasks(referer);
        int size = list.size();
        MediaItem2 item;
        for(int i = 0; i < size; i++) {
            item = list.get(i);
            // Null and state-0 entries are skipped; any other state counts as started, whether the
            // task is stopped or completed.
            if(item == null || item.getState() == 0) {
                continue;
            }
            started = true;
            break;
        }
        return started;
    }

    //页面地址 获取下载已完成文件是哪一个
    public String getCompletedUrl(String referer) {
        ArrayList<MediaItem2> list = getTasks(referer);
        String url = "";
        int size = list.size();
        MediaItem2 item;
        for(int i = 0; i < size; i++) {
            item = list.get(i);
            // The result is the URL of the first task in state 10, or an empty string when none is
            // found or the page is unknown.
            if(item.getState() == 10) {
                url = item.getUrl();
                break;
            }
        }
        return url;
    }

    //获取此页面地址的待下载列表
    public ArrayList<MediaItem2> getPendingTasks(String referer) {
        ArrayList<MediaItem2> list = new ArrayList<>();
        if(!TextUtils.isEmpty(referer)) {
            if(pendingTasks != null) {
                // This returns the live pending list, or null when the page has none; the new
                // empty list is returned only for an empty referer or a null map.
                list = pendingTasks.get(referer);
            }
        }
        return list;
    }

    //获取排序好的下载任务
    public ArrayList<MediaItem2> getSortedTasks(String referer) {
        ArrayList<MediaItem2> list = getTasks(referer);
        if (list.size() > 1) {
            try {
                // The live list is sorted in place, so the stored order for the page changes too.
                // When both tasks have a positive state, the higher state comes first; otherwise
                // the larger size does. For example, states 10 and 3 order 10 first, while a
                // state-0 task is placed only by size.
                Collections.sort(list, new Comparator<MediaItem2>() {
                    @Override
                    public int compare(MediaItem2 task, MediaItem2 task1) {
                        if (task1.getState() > 0 && task.getState() > 0) {
                            return Integer.compare(task1.getState(), task.getState());
                        }
                        return Long.compare(task1.getSize(), task.getSize());
                    }
                });
            } catch (Exception throwable) {
                // Exceptions from sorting are printed and the list is returned as it stands.
                throwable.printStackTrace();
            }
        }
        return list;
    }

    //获取此页面地址的下载任务（如果不存在就创建一个空）
    public ArrayList<MediaItem2> getTasks(String referer) {
        if(tasks == null) {
            tasks = new HashMap<>();
        }
        if(TextUtils.isEmpty(referer)) {
            return new ArrayList<>();
        } else {
            // A missing page gets a fresh list that is not put into the map, so adding to it
            // registers nothing; only addTask creates stored lists.
            ArrayList<MediaItem2> list = tasks.get(referer);
            if (list == null) {
                list = new ArrayList<>();
            }
            return list;
        }
    }
    //获取此页面地址下载任务数量
    public int countTasks(String referer) {
        return getTasks(referer).size();
    }

    //清除所有下载任务
    public void clearAll() {
        if(tasks != null) {
            // Every page list is removed from tasks; pendingTasks is left as it is.
            tasks.clear();
        }
    }
}
