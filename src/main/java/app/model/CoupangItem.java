/*
 * Immutable pairing of an entry number with its text parts. getScripts returns the stored array
 * itself, not a copy, so changes made to it show through.
 */
package app.model;

/**
 * One of the ten Coupang ad entries of the server's coupang_link, numbered from 1. scripts holds
 * the parts of the entry split on "::".
 */
public class CoupangItem {

    private final int index;
    private final String[] scripts;

    public CoupangItem(int index, String[] scripts) {
        this.index = index;
        this.scripts = scripts;
    }

    public String[] getScripts() {
        return scripts;
    }
}
