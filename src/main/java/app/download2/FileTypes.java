/*
 * Sorts file extensions into numeric categories using six lists of strings from
 * StringDecryptor.decrypt, filled once in the constructor and shared through a lazily created
 * instance. getCategory checks the lists in a fixed order and returns the codes DownloadStore
 * relies on (2, 3, 4, 5, 6, 7, or 100 when nothing matches). getCategoryOfFileName feeds it the
 * text after a name's last separator, and getFileSuffix maps a category back to a suffix string.
 * The is* checks ask whether a list entry ends with the given extension, while the matches* checks
 * ask whether the given text ends with a list entry.
 */
package app.download2;

import app.res.StringDecryptor;

import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Each category has one list, and each list is filled at most once, because its init method adds
 * entries only while the list is empty.
 */
public class FileTypes {
    //唯一实例
    private static FileTypes instance;
    //文件后缀list 集合
    private ArrayList<String> documentExtensions = new ArrayList<String>();
    private ArrayList<String> archiveExtensions = new ArrayList<String>();
    private ArrayList<String> imageExtensions = new ArrayList<String>();
    private ArrayList<String> videoExtensions = new ArrayList<String>();
    private ArrayList<String> musicExtensions = new ArrayList<String>();
    private ArrayList<String> packageExtensions = new ArrayList<String>();

    //定义集合，并将对应文件类型的后缀添加进集合中
    public FileTypes() {
        // Field initializers run before the constructor body, so every list is non-null and empty
        // when its init method first runs; the call order here does not affect lookups, since
        // getCategory fixes its own checking order.
        this.initArchive();
        this.initDocument();
        this.initImage();
        this.initVideo();
        this.initMusic();
        this.initPackage();
    }

    /**
     * The instance is created on first use and reused, so the extension lists are built once.
     */
    public static FileTypes getInstance() {
        if(FileTypes.instance == null) {
            FileTypes.instance = new FileTypes();
        }

        return FileTypes.instance;
    }


    private void initVideo() {
        if(this.videoExtensions == null) {
            return;
        }

        if(this.videoExtensions.isEmpty()) {
            // The video list holds two entries and is consulted only by isVideo, through
            // getCategory.
            this.videoExtensions.add(StringDecryptor.decrypt("", ""));
            this.videoExtensions.add(StringDecryptor.decrypt("", ""));
        }

    }

    private void initMusic() {
        if(this.musicExtensions == null) {
            this.musicExtensions = new ArrayList<String>();
        }

        if(this.musicExtensions.isEmpty()) {
            // The music list holds two entries, used by isMusic.
            this.musicExtensions.add(StringDecryptor.decrypt("", ""));
            this.musicExtensions.add(StringDecryptor.decrypt("", ""));
        }

    }

    private void initArchive() {
        if(this.archiveExtensions == null) {
            this.archiveExtensions = new ArrayList<String>();
        }

        if(this.archiveExtensions.isEmpty()) {
            // The archive list holds thirteen entries, checked by isArchive and matchesArchive.
            this.archiveExtensions.add(StringDecryptor.decrypt("", ""));
            this.archiveExtensions.add(StringDecryptor.decrypt("", ""));
            this.archiveExtensions.add(StringDecryptor.decrypt("", ""));
            this.archiveExtensions.add(StringDecryptor.decrypt("", ""));
            this.archiveExtensions.add(StringDecryptor.decrypt("", ""));
            this.archiveExtensions.add(StringDecryptor.decrypt("", ""));
            this.archiveExtensions.add(StringDecryptor.decrypt("", ""));
            this.archiveExtensions.add(StringDecryptor.decrypt("", ""));
            this.archiveExtensions.add(StringDecryptor.decrypt("", ""));
            this.archiveExtensions.add(StringDecryptor.decrypt("", ""));
            this.archiveExtensions.add(StringDecryptor.decrypt("", ""));
            this.archiveExtensions.add(StringDecryptor.decrypt("", ""));
            this.archiveExtensions.add(StringDecryptor.decrypt("", ""));
        }
    }

    private void initPackage() {
        if(this.packageExtensions == null) {
            this.packageExtensions = new ArrayList<String>();
        }

        if(this.packageExtensions.isEmpty()) {
            // The package list holds eleven entries, checked by isPackage.
            this.packageExtensions.add(StringDecryptor.decrypt("", ""));
            this.packageExtensions.add(StringDecryptor.decrypt("", ""));
            this.packageExtensions.add(StringDecryptor.decrypt("", ""));
            this.packageExtensions.add(StringDecryptor.decrypt("", ""));
            this.packageExtensions.add(StringDecryptor.decrypt("", ""));
            this.packageExtensions.add(StringDecryptor.decrypt("", ""));
            this.packageExtensions.add(StringDecryptor.decrypt("", ""));
            this.packageExtensions.add(StringDecryptor.decrypt("", ""));
            this.packageExtensions.add(StringDecryptor.decrypt("", ""));
            this.packageExtensions.add(StringDecryptor.decrypt("", ""));
            this.packageExtensions.add(StringDecryptor.decrypt("", ""));
        }
    }

    private void initImage() {
        if(this.imageExtensions == null) {
            this.imageExtensions = new ArrayList<String>();
        }

        if(this.imageExtensions.isEmpty()) {
            // The image list holds six entries, checked by isImage and matchesImage.
            this.imageExtensions.add(StringDecryptor.decrypt("", ""));
            this.imageExtensions.add(StringDecryptor.decrypt("", ""));
            this.imageExtensions.add(StringDecryptor.decrypt("", ""));
            this.imageExtensions.add(StringDecryptor.decrypt("", ""));
            this.imageExtensions.add(StringDecryptor.decrypt("", ""));
            this.imageExtensions.add(StringDecryptor.decrypt("", ""));
        }
    }

    private void initDocument() {

        if(this.documentExtensions == null) {
            this.documentExtensions = new ArrayList<String>();
        }

        if(this.documentExtensions.isEmpty()) {
            // The document list holds twelve entries, checked by isDocument and matchesDocument.
            this.documentExtensions.add(StringDecryptor.decrypt("", ""));
            this.documentExtensions.add(StringDecryptor.decrypt("", ""));
            this.documentExtensions.add(StringDecryptor.decrypt("", ""));
            this.documentExtensions.add(StringDecryptor.decrypt("", ""));
            this.documentExtensions.add(StringDecryptor.decrypt("", ""));
            this.documentExtensions.add(StringDecryptor.decrypt("", ""));
            this.documentExtensions.add(StringDecryptor.decrypt("", ""));
            this.documentExtensions.add(StringDecryptor.decrypt("", ""));
            this.documentExtensions.add(StringDecryptor.decrypt("", ""));
            this.documentExtensions.add(StringDecryptor.decrypt("", ""));
            this.documentExtensions.add(StringDecryptor.decrypt("", ""));
            this.documentExtensions.add(StringDecryptor.decrypt("", ""));
        }
    }

    /**
     * getFileSuffix   作用：获取文件后缀
     * @param category 文件种类
     * @param mime mime
     * @return 文件后缀
     */
    public String getFileSuffix(int category, String mime) {
        // This default string is returned for any category without a case below, such as 5.
        String suffix = StringDecryptor.decrypt("", "");

        switch (category) {
            case 2: {
                suffix = StringDecryptor.decrypt("", "");
                break;
            }
            case 3: {
                //先判断 mime 种类
                if(TextUtils.isEmpty(mime)) {
                    // For images with no MIME type a fixed string is used; otherwise Android's
                    // extension for the MIME type is prefixed with a fixed string, and an unknown
                    // type falls back to another fixed string.
                    suffix = StringDecryptor.decrypt("", "");
                } else {
                    String ext = MimeTypeMap.getSingleton().getExtensionFromMimeType(mime);
                    suffix = TextUtils.isEmpty(ext) ? StringDecryptor.decrypt("", "") : StringDecryptor.decrypt("", "") + ext;
                }
                break;
            }
            case 4: {
                suffix = StringDecryptor.decrypt("", "");
                break;
            }
            case 6: {
                suffix = StringDecryptor.decrypt("", "");
                break;
            }
            case 7: {
                suffix = StringDecryptor.decrypt("", "");
                break;
            }
            case 100: {
                suffix = StringDecryptor.decrypt("", "");
                break;
            }
        }

        return suffix;
    }


    public int getCategory(String ext) {
        // The order settles overlaps: an extension found in several lists gets the first match,
        // checked as archive, document, image, video, music, package. An empty extension matches
        // through endsWith and returns archive code 4.
        if(this.isArchive(ext)) {
            return 4;
        }

        if(this.isDocument(ext)) {
            return 2;
        }

        if(this.isImage(ext)) {
            return 3;
        }

        if(this.isVideo(ext)) {
            return 5;
        }

        if(this.isMusic(ext)) {
            return 6;
        }

        if(this.isPackage(ext)) {
            return 7;
        }

        return 100;
    }
    /**
     * 根据文件名获取文件类型
     * @param name 文件名
     * @return 文件类型
     */
    public int getCategoryOfFileName(String name) {
        int type = 100;
        try {
            //判空以及包含分隔符
            if (!TextUtils.isEmpty(name) && name.contains(StringDecryptor.decrypt("", ""))) {
                //截取下文件后缀
                String ext = name.substring(name.lastIndexOf(StringDecryptor.decrypt("", "")) + 1);
                type = getCategory(ext);
            }
        } catch (Exception ex) {
            // Exceptions are printed and 100 is returned.
            ex.printStackTrace();
        }
        return type;
    }

    /**
     * 文件后缀名判断
     * @param ext 后缀名
     * @return 是否
     */
    public boolean isVideo(String ext) {

        Iterator<String> iter = this.videoExtensions.iterator();
        boolean b  = false;
        String s;
        while(iter.hasNext()) {
            s = iter.next();
            // This tests whether the list entry ends with ext, so a shorter ext matching the tail
            // of an entry also counts.
            if(s.endsWith(ext)) {
                b= true;
                break;
            }
        }
        return b;
    }

    //判断是否是 音频文件后缀
    public boolean isMusic(String ext) {
        Iterator<String> iter = this.musicExtensions.iterator();
        boolean b  = false;
        String s;
        while(iter.hasNext()) {
            s = iter.next();
            // The test runs the same way as isVideo: the entry must end with ext.
            if(s.endsWith(ext)) {
                b= true;
                break;
            }
        }
        return b;
    }

    //判断是否是压缩文件后缀
    public boolean isArchive(String ext) {
        Iterator<String> iter = this.archiveExtensions.iterator();
        boolean b  = false;
        String s;
        while(iter.hasNext()) {
            s = iter.next();
            // The test runs the same way as isVideo, over the archive list.
            if(s.endsWith(ext)) {
                b = true;
                break;
            }
        }
        return b;
    }

    public boolean matchesArchive(String suffix) {
        Iterator<String> iter = this.archiveExtensions.iterator();
        boolean b  = false;
        String s;
        while(iter.hasNext()) {
            s = iter.next();
            // The direction is reversed: the result is true when the given text ends with any
            // archive entry, so a whole file name or URL can be tested directly.
            if(suffix.endsWith(s)) {
                b = true;
                break;
            }
        }
        return b;

    }

    //判断是否是安装文件后缀
    public boolean isPackage(String ext) {
        Iterator<String> iter = this.packageExtensions.iterator();
        boolean b  = false;
        String s;
        while(iter.hasNext()) {
            s = iter.next();
            // The test runs the same way as isVideo, over the package list.
            if(s.endsWith(ext)) {
                b = true;
                break;
            }
        }
        return b;
    }

    //判断是否是图片文件
    public boolean isImage(String ext) {

        Iterator<String> iter = this.imageExtensions.iterator();
        boolean b  = false;
        String s;
        while(iter.hasNext()) {
            s = iter.next();
            // The test runs the same way as isVideo, over the image list.
            if(s.endsWith(ext)) {
                b = true;
                break;
            }
        }
        return b;
    }

    public boolean matchesImage(String suffix) {
        Iterator<String > iter = this.imageExtensions.iterator();
        boolean b  = false;
        String s;
        while(iter.hasNext()) {
            s = iter.next();
            // The direction is reversed as in matchesArchive: the given text must end with an
            // image entry.
            if(suffix.endsWith(s)) {
                b = true;
                break;
            }
        }
        return b;
    }

    //判断是否是文档文件
    public boolean isDocument(String ext) {
        Iterator<String> iter = this.documentExtensions.iterator();
        boolean b  = false;
        String s;
        while(iter.hasNext()) {
            s = iter.next();
            // The test runs the same way as isVideo, over the document list.
            if(s.endsWith(ext)) {
                b = true;
                break;
            }
        }
        return b;
    }

    public  boolean matchesDocument (String suffix) {
        Iterator<String> iter = this.documentExtensions.iterator();
        boolean b  = false;
        String s;
        while(iter.hasNext()) {
            s = iter.next();
            // The direction is reversed as in matchesArchive: the given text must end with a
            // document entry.
            if(suffix.endsWith(s)) {
                b = true;
                break;
            }
        }
        return b;

    }
}
