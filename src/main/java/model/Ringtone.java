/*
 * Value type for one ringtone, shared by the server lists, the local song table and the list of
 * downloaded files. The fifteen server fields are final and set once by the main constructor. The
 * second constructor maps a local mp3 onto the same shape, and only duration and fileName change
 * afterwards. Several getters read the same field (getName and getTitle, getSongId and getRadioId,
 * getPath and getUrl), so code using either name sees one value.
 */
package model;

import java.io.Serializable;

/**
 * One ringtone: a row of the server's song lists (RingtoneListTask), of the local song table
 * (DatabaseHelper) or an mp3 already downloaded to the Music folder (DownloadListFragment).
 * It is Serializable because DownloadService receives it as the Intent extra "item".
 */
public class Ringtone implements Serializable {

    /**
     * Server row id; for a downloaded file, the local id given to the second constructor.
     */
    private final String id;
    private final String catId;
    private final String title;
    private final String radioId;
    /**
     * Remote URL for a server ringtone; for a downloaded file, its absolute path.
     */
    private final String url;
    /**
     * Counts stay as received text; nothing here parses them.
     */
    private final String totalViews;
    private final String totalDownload;
    /**
     * Category id as sent under cid, kept separate from catId; nothing in this class relates the
     * two.
     */
    private final String cid;
    private final String categoryName;
    private final String categoryImage;
    private final String categoryImageThumb;
    private final String author;
    private final String licence;
    private final String authorUrl;
    private final String licenceUrl;

    /**
     * Play length text of a downloaded file, such as "00:31"; null for server ringtones.
     */
    private String duration;

    /**
     * Name of the saved mp3 without ".mp3", set by DownloadService once the file is written.
     */
    private String fileName;

    /**
     * Argument order as in the server JSON and the song table: id, cat_id, title, ringtone_id
     * (radio_id), url, total_views, total_download, cid, category_name, category_image,
     * category_image_thumb, author, licence, author_url, licence_url.
     */
    public Ringtone(String id, String catId, String title, String radioId, String url, String totalViews,
                    String totalDownload, String cid, String categoryName, String categoryImage,
                    String categoryImageThumb, String author, String licence, String authorUrl,
                    String licenceUrl) {
        this.id = id;
        this.catId = catId;
        this.title = title;
        this.radioId = radioId;
        this.url = url;
        this.totalViews = totalViews;
        this.totalDownload = totalDownload;
        this.cid = cid;
        this.categoryName = categoryName;
        this.categoryImage = categoryImage;
        this.categoryImageThumb = categoryImageThumb;
        this.author = author;
        this.licence = licence;
        this.authorUrl = authorUrl;
        this.licenceUrl = licenceUrl;
    }

    /**
     * A downloaded mp3. The absolute file path is its url and the file name its title. As in
     * DownloadListFragment, the local id also stands for the radio id and the server-only fields
     * are empty.
     */
    public Ringtone(String id, String path, String name, String duration) {
        // Trace: new Ringtone("7", "/sdcard/Music/a.mp3", "a", "00:31") gives id and radioId "7",
        // url the path and title "a". catId and the ten server fields after url become "", so only
        // fileName is left null.
        this(id, "", name, id, path, "", "", "", "", "", "", "", "", "", "");
        // Set after the delegating call because the main constructor takes no duration; server
        // ringtones keep it null.
        this.duration = duration;
    }

    public String getId() {
        return id;
    }

    public String getCatId() {
        return catId;
    }

    public String getTitle() {
        return title;
    }

    /**
     * Same as getTitle(); RingtoneHelper names the downloaded file after it.
     */
    public String getName() {
        return title;
    }

    /**
     * The server's ringtone_id, the key of the favourites (song) table.
     */
    public String getRadioId() {
        return radioId;
    }

    /**
     * Same as getRadioId().
     */
    public String getSongId() {
        return radioId;
    }

    public String getUrl() {
        return url;
    }

    /**
     * Same as getUrl(); for a downloaded file that is its absolute path.
     */
    public String getPath() {
        return url;
    }

    public String getTotalViews() {
        return totalViews;
    }

    public String getTotalDownload() {
        return totalDownload;
    }

    public String getCid() {
        return cid;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public String getCategoryImage() {
        return categoryImage;
    }

    public String getCategoryImageThumb() {
        return categoryImageThumb;
    }

    public String getAuthor() {
        return author;
    }

    public String getLicence() {
        return licence;
    }

    public String getAuthorUrl() {
        return authorUrl;
    }

    public String getLicenceUrl() {
        return licenceUrl;
    }

    /**
     * Null for every ringtone built by the main constructor.
     */
    public String getDuration() {
        return duration;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }
}
