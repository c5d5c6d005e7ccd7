/*
 * Immutable value for one color filter entry: id, name, hex code and swatch image, all fixed at
 * construction. getId and getColor return the same fields as getCid and getHex.
 */
package model;

/**
 * One wallpaper color filter entry from get_wallpaper_color (ColorListTask) or the colors table
 * (DatabaseHelper, which does not keep the name).
 */
public class ColorItem {

    private final String cid;
    /**
     * Stored, but no getter returns it.
     */
    private final String name;
    private final String hex;
    private final String colorImage;

    public ColorItem(String cid, String name, String hex, String colorImage) {
        this.cid = cid;
        this.name = name;
        this.hex = hex;
        this.colorImage = colorImage;
    }

    public String getCid() {
        return cid;
    }

    /**
     * Same as getCid(); matched against a wallpaper's color ids.
     */
    public String getId() {
        return cid;
    }

    /**
     * Color code, such as #FF0000.
     */
    public String getHex() {
        return hex;
    }

    /**
     * Same as getHex().
     */
    public String getColor() {
        return hex;
    }

    public String getColorImage() {
        return colorImage;
    }
}
