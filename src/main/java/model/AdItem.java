/*
 * Mutable holder for one image ad; whoever parses an entry sets its three public fields directly.
 */
package model;

/**
 * One image ad from the server's f_link entries ("type|link|imageUrl"). link is a URL to open
 * or one of the words "kakao", "share" and "review".
 */
public class AdItem {

    /**
     * Slot number the entry belongs to.
     */
    public int type;
    public String link;
    public String imageUrl;
}
