/*
 * Value type for one wallpaper, shared by the server list parser and the local tables. The
 * identifying fields are final. views, totalDownload, resolution and size can change, so counters
 * can be updated and the detail request can complete the same object in place. Many getters read
 * the same field (getTitle, getCategory and getCname; getUrl and getImage; getDownloads and
 * getViews), so one value appears under several names.
 */
package model;

import java.io.Serializable;

/**
 * One wallpaper, from the server lists (WallpaperListTask) or the local list tables
 * (DatabaseHelper). Resolution and size are not in the list replies; they are filled in later
 * from the single-wallpaper request or from the table. Equality is identity: the adapters'
 * indexOf only looks for the same object in another list.
 */
public class Wallpaper implements Serializable {

    private final String pid;
    private final String cid;
    private final String cname;
    private final String image;
    private final String imageThumb;
    private final String colors;
    /**
     * Changed through setDownloads, which writes this field and not totalDownload.
     */
    private String views;
    private final String totalRate;
    private final String averageRate;
    /**
     * Changed through setTotalDownloads, independently of views.
     */
    private String totalDownload;
    private final String tags;
    private final String type;
    /**
     * Fixed at construction, so a different favourite state needs a new object.
     */
    private final boolean favourite;
    /**
     * Null until setResolution is called; the list constructor never fills it.
     */
    private String resolution;
    private String size;

    /**
     * Argument order as in the list tables: pid, cid, cname, img, img_thumb, colors (comma-separated
     * color ids), views, total_rate, avg_rate, total_download, tags, type (Portrait, Landscape...),
     * and whether it is a favourite.
     */
    public Wallpaper(String pid, String cid, String cname, String image, String imageThumb, String colors,
                     String views, String totalRate, String averageRate, String totalDownload, String tags,
                     String type, boolean favourite) {
        this.pid = pid;
        this.cid = cid;
        this.cname = cname;
        this.image = image;
        this.imageThumb = imageThumb;
        this.colors = colors;
        this.views = views;
        this.totalRate = totalRate;
        this.averageRate = averageRate;
        this.totalDownload = totalDownload;
        this.tags = tags;
        this.type = type;
        this.favourite = favourite;
    }

    public String getPid() {
        return pid;
    }

    /**
     * Same as getPid(); the favourites table is keyed on it.
     */
    public String getId() {
        return pid;
    }

    public String getCid() {
        return cid;
    }

    /**
     * Category name (HTML-escaped as the server sends it).
     */
    public String getCname() {
        return cname;
    }

    /**
     * Same as getCname().
     */
    public String getCategory() {
        return cname;
    }

    /**
     * Same as getCname(); the grids show the category name as the item title.
     */
    public String getTitle() {
        return cname;
    }

    /**
     * Full image URL.
     */
    public String getImage() {
        return image;
    }

    /**
     * Same as getImage().
     */
    public String getUrl() {
        return image;
    }

    public String getImageThumb() {
        return imageThumb;
    }

    /**
     * Same as getImageThumb().
     */
    public String getThumbnailUrl() {
        return imageThumb;
    }

    /**
     * Comma-separated color ids.
     */
    public String getColors() {
        return colors;
    }

    /**
     * Same as getColors().
     */
    public String getColorIds() {
        return colors;
    }

    /**
     * View count as integer text.
     */
    public String getViews() {
        return views;
    }

    /**
     * Same as getViews(); the details screen counts a page view with it.
     */
    public String getDownloads() {
        return views;
    }

    /**
     * Sets the view count (see getDownloads()).
     */
    public void setDownloads(String views) {
        // Example: a details screen that reads "120" from getDownloads() and stores "121" also
        // changes getViews(), since both read this one field; getTotalDownload() is unchanged.
        this.views = views;
    }

    public String getTotalRate() {
        return totalRate;
    }

    public String getAverageRate() {
        return averageRate;
    }

    public String getTotalDownload() {
        return totalDownload;
    }

    /**
     * Writes totalDownload only; views is unaffected.
     */
    public void setTotalDownloads(String totalDownload) {
        this.totalDownload = totalDownload;
    }

    public String getTags() {
        return tags;
    }

    /**
     * Orientation type, such as Portrait or Landscape.
     */
    public String getType() {
        return type;
    }

    /**
     * Same as getType().
     */
    public String getOrientation() {
        return type;
    }

    public String getResolution() {
        return resolution;
    }

    public void setResolution(String resolution) {
        this.resolution = resolution;
    }

    /**
     * Null until setSize is called.
     */
    public String getSize() {
        return size;
    }

    /**
     * Same as getSize().
     */
    public String getFileSize() {
        return size;
    }

    public void setSize(String size) {
        this.size = size;
    }
}
