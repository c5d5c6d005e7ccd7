/*
 * Immutable value for one wallpaper category: the constructor fixes all five strings and getters
 * return them. Alias getters (getId, getName, getImageUrl, getCount) return the same fields as
 * getCid, getCname, getImage and getTotalWallpapers. Nothing is parsed or checked, so nulls and
 * odd text pass through exactly as given.
 */
package model;

/**
 * One wallpaper category from get_wallpaper_cat (BellCategoryTask) or the cat table
 * (DatabaseHelper).
 */
public class CategoryItem2 {

    private final String cid;
    private final String cname;
    private final String image;
    private final String imageThumb;
    /**
     * Kept as text exactly as given: "42" stays "42", and a null stays null.
     */
    private final String totalWallpapers;

    /**
     * Argument order is id, name, full image, thumbnail, count; imageThumb is stored but no getter
     * returns it.
     */
    public CategoryItem2(String cid, String cname, String image, String imageThumb, String totalWallpapers) {
        this.cid = cid;
        this.cname = cname;
        this.image = image;
        this.imageThumb = imageThumb;
        this.totalWallpapers = totalWallpapers;
    }

    public String getCid() {
        return cid;
    }

    /**
     * Same as getCid().
     */
    public String getId() {
        return cid;
    }

    public String getCname() {
        return cname;
    }

    /**
     * Same as getCname().
     */
    public String getName() {
        return cname;
    }

    public String getImage() {
        return image;
    }

    /**
     * Same as getImage().
     */
    public String getImageUrl() {
        return image;
    }

    /**
     * Number of wallpapers in the category, as text.
     */
    public String getTotalWallpapers() {
        return totalWallpapers;
    }

    /**
     * Same as getTotalWallpapers().
     */
    public String getCount() {
        return totalWallpapers;
    }
}
