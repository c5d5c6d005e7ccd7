/*
 * Stores wallpapers, categories, colors, songs and one row of app settings in a local SQLite
 * database, with one method for each read, insert, update or delete. Most methods open their own
 * readable or writable handle from SQLiteOpenHelper and close it before returning, so no handle is
 * kept between calls. The wallpaper tables catlist, fav, latest, recent and featured share one
 * schema with a unique pid and are read through listColumns. Their readers filter by type in SQL
 * and by color in Java, then build Wallpaper objects. The toggle methods look for a matching row,
 * then insert or delete it and report which one happened.
 */
package app.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import ava.ringtone.kpop.methods.RingtoneHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import config.AppConfig;
import logging.Logger;
import model.CategoryItem2;
import model.ColorItem;
import model.Ringtone;
import model.Wallpaper;

/**
 * Schema creation and all queries live here; other code reaches one shared instance through
 * getInstance.
 */
public class DatabaseHelper extends SQLiteOpenHelper {
    private static final String DATABASE_NAME = "retro3.db";
    /**
     * SQLiteOpenHelper runs onCreate only when the database file is new, and onUpgrade when this
     * number is higher than the one stored in the file; because onUpgrade is empty, raising it
     * leaves existing tables unchanged.
     */
    private static final int DATABASE_VERSION = 5;
    /**
     * Uses the runtime class name, so log lines from a subclass would carry the subclass name.
     */
    private final String tag = getClass().getName();
    /**
     * Projection for the song table; each value is later read by name through getColumnIndex, so
     * the order of this array does not affect the results.
     */
    private final String[] songColumns = {"id", "cat_id", "title", "radio_id", "url", "total_views", "total_download", "cid", "category_name", "category_image", "category_image_thumb", "licence", "author", "author_url", "licence_url"};
    /**
     * Shared projection for the five wallpaper tables; existsByPid and isFav also use it, but only
     * to count matching rows.
     */
    private final String[] listColumns = {"id", "pid", "cid", "cname", "img_thumb", "img", "views", "total_rate", "avg_rate", "total_download", "tags", "type", "res", "size", "colors"};
    private final String[] catColumns = {"id", "cid", "cname", "img_thumb", "img", "tot_wall"};
    private final String[] colorColumns = {"id", "cid", "hex", "color_image"};
    private final String[] gifColumns = {"id", "gid", "image", "views", "total_rate", "avg_rate", "total_download", "tags", "res", "size"};
    private final String[] aboutColumns = {"app_id", "package_name", "iron_user_id", "iron_app_key", "ad_type_str", "ad_show", "admob_reward_fullpage_id", "admob_app_open_id", "sharetext", "privacy_policy", "admob_app_id", "admob_banner_id", "admob_fullpage_id", "admob_native_id", "fb_full", "fcm_key", "fb_banner", "fb_list", "fb_close", "ad_idx", "f_link"};
    /**
     * Set by every constructor call, not only by getInstance, so the most recently built helper
     * becomes the shared one.
     */
    private static DatabaseHelper instance;

    /**
     * Builds a RingtoneHelper with the same context but keeps no reference to it.
     */
    public DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        DatabaseHelper.instance = this;
        new RingtoneHelper(context);
    }

    /**
     * Creates the helper lazily on the first call and returns the same object after that; the
     * application context keeps the singleton from holding a short-lived Activity.
     */
    public static DatabaseHelper getInstance(Context context) {
        if (instance == null) {
            instance = new DatabaseHelper(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Returns every row of colors as ColorItem objects in query order, or an empty list when the
     * table is empty.
     */
    public ArrayList getColors() {
        SQLiteDatabase readableDatabase = getReadableDatabase();
        ArrayList arrayList = new ArrayList();
        Cursor cursor = readableDatabase.query("colors", colorColumns, null, null, null, null, null);
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            for (int i = 0; i < cursor.getCount(); i++) {
                // An empty string is passed as the second constructor argument because the colors
                // table has no column to fill it.
                arrayList.add(new ColorItem(cursor.getString(cursor.getColumnIndex("cid")), "", cursor.getString(cursor.getColumnIndex("hex")), cursor.getString(cursor.getColumnIndex("color_image"))));
                cursor.moveToNext();
            }
            cursor.close();
        }
        readableDatabase.close();
        return arrayList;
    }

    /**
     * The colors table has no unique column, so inserting the same cid twice stores two rows;
     * clearColors is the only reset.
     */
    public void insertColor(ColorItem colorItem) {
        SQLiteDatabase writableDatabase = getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("cid", colorItem.getCid());
        contentValues.put("hex", colorItem.getHex());
        contentValues.put("color_image", colorItem.getColorImage());
        writableDatabase.insert("colors", null, contentValues);
        writableDatabase.close();
    }

    /**
     * Deletes all rows; any exception is logged and swallowed, and the handle is closed either
     * way.
     */
    public void clearColors() {
        SQLiteDatabase writableDatabase = getWritableDatabase();
        try {
            writableDatabase.delete("colors", null, null);
        } catch (Exception e) {
            Logger.tag(tag).error(Log.getStackTraceString(e));
        }
        writableDatabase.close();
    }

    /**
     * Deletes at most one row, because pid is UNIQUE in fav; an unknown pid changes nothing.
     */
    public void deleteFavByPid(String pid) {
        SQLiteDatabase writableDatabase = getWritableDatabase();
        writableDatabase.delete("fav", "pid=?", new String[]{pid});
        writableDatabase.close();
    }

    /**
     * The try-with-resources block closes the cursor even when building a Wallpaper throws, and
     * such an exception only stops the loop early, so the favorites read so far are still
     * returned.
     */
    public ArrayList getFavs() {
        ArrayList arrayList = new ArrayList();
        SQLiteDatabase readableDatabase = getReadableDatabase();
        try (Cursor cursor = readableDatabase.query("fav", listColumns, null, null, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                for (int i = 0; i < cursor.getCount(); i++) {
                    // Favorites come back with average rate "0", with no resolution or size set,
                    // and with colors exactly as stored, without the comma doubling the other
                    // readers apply.
                    arrayList.add(new Wallpaper(cursor.getString(cursor.getColumnIndex("pid")), cursor.getString(cursor.getColumnIndex("cid")), cursor.getString(cursor.getColumnIndex("cname")), cursor.getString(cursor.getColumnIndex("img")), cursor.getString(cursor.getColumnIndex("img_thumb")), cursor.getString(cursor.getColumnIndex("colors")), cursor.getString(cursor.getColumnIndex("views")), cursor.getString(cursor.getColumnIndex("total_rate")), "0", cursor.getString(cursor.getColumnIndex("total_download")), cursor.getString(cursor.getColumnIndex("tags")), cursor.getString(cursor.getColumnIndex("type")), false));
                    cursor.moveToNext();
                }
            }
        } catch (Exception e) {
            Logger.tag(tag).error(Log.getStackTraceString(e));
        }
        readableDatabase.close();
        return arrayList;
    }

    /**
     * Runs the shared pattern of the wallpaper readers: select by type in SQL, then drop any row
     * whose colors share nothing with colorFilter when a filter is given.
     */
    public ArrayList getRecent(String wallpaperType, String colorFilter, String limit) {
        SQLiteDatabase readableDatabase = getReadableDatabase();
        ArrayList arrayList = new ArrayList();
        // limit is the LIMIT clause as a string, for example "20"; null means no limit. Because id
        // is AUTOINCREMENT, ordering by id DESC puts the most recently inserted rows first.
        // An empty type, the filter for every orientation, matches every row (as in the readers below).
        Cursor cursor = readableDatabase.query("recent", listColumns, "type=? OR ?=''", new String[]{wallpaperType, wallpaperType}, null, null, "id DESC", limit);
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            for (int i = 0; i < cursor.getCount(); i++) {
                String pid = cursor.getString(cursor.getColumnIndex("pid"));
                String cid = cursor.getString(cursor.getColumnIndex("cid"));
                String cname = cursor.getString(cursor.getColumnIndex("cname"));
                String img = cursor.getString(cursor.getColumnIndex("img"));
                String imgThumb = cursor.getString(cursor.getColumnIndex("img_thumb"));
                String views = String.valueOf(cursor.getInt(cursor.getColumnIndex("views")));
                String totalRate = cursor.getString(cursor.getColumnIndex("total_rate"));
                String avgRate = cursor.getString(cursor.getColumnIndex("avg_rate"));
                String totalDownload = cursor.getString(cursor.getColumnIndex("total_download"));
                String tags = cursor.getString(cursor.getColumnIndex("tags"));
                String type = cursor.getString(cursor.getColumnIndex("type"));
                String res = cursor.getString(cursor.getColumnIndex("res"));
                String size = cursor.getString(cursor.getColumnIndex("size"));
                // Each comma is doubled before splitting, so "red,blue" becomes "red,,blue" and
                // splits into "red", "", "blue"; the following remove takes out only the first
                // empty entry, leaving "red" and "blue".
                String colors = cursor.getString(cursor.getColumnIndex("colors")).replace(",", ",,");
                List itemColors = new ArrayList(Arrays.asList(colors.split(",")));
                itemColors.remove("");
                // A filter of "" splits to one empty entry, which is then removed, so an empty
                // filter means no color filtering; "red," splits to just "red" because split drops
                // trailing empty strings.
                List filterColors = new ArrayList(Arrays.asList(colorFilter.split(",")));
                filterColors.remove("");
                Wallpaper wallpaper = null;
                // With a filter, a row is kept when at least one filter color appears in its color
                // list, and a row with no colors is never kept; without a filter, every row that
                // passes the type check is kept.
                if (!filterColors.isEmpty()) {
                    if (!itemColors.isEmpty()) {
                        // keep the item if it has any of the requested colors
                        Iterator it = filterColors.iterator();
                        while (it.hasNext()) {
                            if (itemColors.contains(it.next())) {
                                // The Wallpaper receives the comma-doubled colors string, not the
                                // value stored in the table.
                                wallpaper = new Wallpaper(pid, cid, cname, img, imgThumb, colors, views, totalRate, avgRate, totalDownload, tags, type, false);
                                wallpaper.setResolution(res);
                                wallpaper.setSize(size);
                                break;
                            }
                        }
                    }
                } else {
                    wallpaper = new Wallpaper(pid, cid, cname, img, imgThumb, colors, views, totalRate, avgRate, totalDownload, tags, type, false);
                    wallpaper.setResolution(res);
                    wallpaper.setSize(size);
                }
                if (wallpaper != null) {
                    arrayList.add(wallpaper);
                }
                cursor.moveToNext();
            }
            cursor.close();
        }
        readableDatabase.close();
        return arrayList;
    }

    /**
     * Spaces in both image URLs are encoded as %20 before storing; the other fields are copied as
     * they are.
     */
    public void insertFav(Wallpaper wallpaper) {
        SQLiteDatabase writableDatabase = getWritableDatabase();
        String img = wallpaper.getImage().replace(" ", "%20");
        String imgThumb = wallpaper.getImageThumb().replace(" ", "%20");
        ContentValues contentValues = new ContentValues();
        contentValues.put("pid", wallpaper.getPid());
        contentValues.put("cid", wallpaper.getCid());
        contentValues.put("cname", wallpaper.getCname());
        contentValues.put("img", img);
        contentValues.put("img_thumb", imgThumb);
        // views goes into a NUMERIC column as an int; Integer.parseInt throws
        // NumberFormatException if getViews is not a decimal integer, and then nothing is
        // inserted.
        contentValues.put("views", Integer.parseInt(wallpaper.getViews()));
        contentValues.put("total_rate", wallpaper.getTotalRate());
        contentValues.put("avg_rate", wallpaper.getAverageRate());
        contentValues.put("total_download", wallpaper.getTotalDownload());
        contentValues.put("tags", wallpaper.getTags());
        contentValues.put("type", wallpaper.getType());
        contentValues.put("res", wallpaper.getResolution());
        contentValues.put("size", wallpaper.getSize());
        contentValues.put("colors", wallpaper.getColors());
        // pid is UNIQUE in fav, so a second insert of the same pid violates the constraint;
        // SQLiteDatabase.insert reports that by returning -1 instead of throwing, and the existing
        // row stays.
        writableDatabase.insert("fav", null, contentValues);
        writableDatabase.close();
    }

    /**
     * Reports whether at least one row in the given table has this pid; the table must have the
     * listColumns columns, or the query fails.
     */
    private Boolean existsByPid(String pid, String table) {
        SQLiteDatabase readableDatabase = getReadableDatabase();
        Cursor cursor = readableDatabase.query(table, listColumns, "pid=?", new String[]{pid}, null, null, null);
        Boolean found = false;
        if (cursor != null && cursor.getCount() > 0) {
            found = true;
        }
        if (cursor != null) {
            cursor.close();
        }
        readableDatabase.close();
        return found;
    }

    /**
     * Same flow as getRecent, but limited to one category and without ordering or a row limit.
     */
    public ArrayList loadCatlistItems(String categoryId, String wallpaperType, String colorFilter) {
        SQLiteDatabase readableDatabase = getReadableDatabase();
        ArrayList arrayList = new ArrayList();
        // The parentheses are needed because AND binds tighter than OR; without them, an empty
        // type would match rows from every category.
        Cursor cursor = readableDatabase.query("catlist", listColumns, "cid=? AND (type=? OR ?='')", new String[]{categoryId, wallpaperType, wallpaperType}, null, null, null);
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            for (int i = 0; i < cursor.getCount(); i++) {
                String pid = cursor.getString(cursor.getColumnIndex("pid"));
                String cid = cursor.getString(cursor.getColumnIndex("cid"));
                String cname = cursor.getString(cursor.getColumnIndex("cname"));
                String img = cursor.getString(cursor.getColumnIndex("img"));
                String imgThumb = cursor.getString(cursor.getColumnIndex("img_thumb"));
                String views = String.valueOf(cursor.getInt(cursor.getColumnIndex("views")));
                String totalRate = cursor.getString(cursor.getColumnIndex("total_rate"));
                String avgRate = cursor.getString(cursor.getColumnIndex("avg_rate"));
                String totalDownload = cursor.getString(cursor.getColumnIndex("total_download"));
                String tags = cursor.getString(cursor.getColumnIndex("tags"));
                String type = cursor.getString(cursor.getColumnIndex("type"));
                String res = cursor.getString(cursor.getColumnIndex("res"));
                String size = cursor.getString(cursor.getColumnIndex("size"));
                String colors = cursor.getString(cursor.getColumnIndex("colors")).replace(",", ",,");
                List itemColors = new ArrayList(Arrays.asList(colors.split(",")));
                itemColors.remove("");
                List filterColors = new ArrayList(Arrays.asList(colorFilter.split(",")));
                filterColors.remove("");
                Wallpaper wallpaper = null;
                if (!filterColors.isEmpty()) {
                    if (!itemColors.isEmpty()) {
                        // keep the item if it has any of the requested colors
                        Iterator it = filterColors.iterator();
                        while (it.hasNext()) {
                            if (itemColors.contains(it.next())) {
                                wallpaper = new Wallpaper(pid, cid, cname, img, imgThumb, colors, views, totalRate, avgRate, totalDownload, tags, type, false);
                                wallpaper.setResolution(res);
                                wallpaper.setSize(size);
                                break;
                            }
                        }
                    }
                } else {
                    wallpaper = new Wallpaper(pid, cid, cname, img, imgThumb, colors, views, totalRate, avgRate, totalDownload, tags, type, false);
                    wallpaper.setResolution(res);
                    wallpaper.setSize(size);
                }
                if (wallpaper != null) {
                    arrayList.add(wallpaper);
                }
                cursor.moveToNext();
            }
            cursor.close();
        }
        readableDatabase.close();
        return arrayList;
    }

    /**
     * Checks for the pid first, so repeated calls with the same wallpaper leave one row. The check
     * and the insert each open and close their own handle.
     */
    public void insertIfAbsent(Wallpaper wallpaper, String table) {
        if (!existsByPid(wallpaper.getPid(), table)) {
            SQLiteDatabase writableDatabase = getWritableDatabase();
            String img = wallpaper.getImage().replace(" ", "%20");
            String imgThumb = wallpaper.getImageThumb().replace(" ", "%20");
            ContentValues contentValues = new ContentValues();
            contentValues.put("pid", wallpaper.getPid());
            contentValues.put("cid", wallpaper.getCid());
            contentValues.put("cname", wallpaper.getCname());
            contentValues.put("img", img);
            contentValues.put("img_thumb", imgThumb);
            // Same parse as in insertFav: a non-numeric views string throws here, before any row
            // is written.
            contentValues.put("views", Integer.parseInt(wallpaper.getViews()));
            contentValues.put("total_rate", wallpaper.getTotalRate());
            contentValues.put("avg_rate", wallpaper.getAverageRate());
            contentValues.put("total_download", wallpaper.getTotalDownload());
            contentValues.put("tags", wallpaper.getTags());
            contentValues.put("type", wallpaper.getType());
            contentValues.put("res", wallpaper.getResolution());
            contentValues.put("size", wallpaper.getSize());
            contentValues.put("colors", wallpaper.getColors());
            writableDatabase.insert(table, null, contentValues);
            writableDatabase.close();
        }
    }

    /**
     * Writes the same counters to the matching pid in fav, catlist, latest and recent. A table
     * with no such pid is simply skipped, because update returns 0 without an error.
     */
    public void updateStats(String pid, String views, String totalDownload, String res, String size) {
        SQLiteDatabase writableDatabase = getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        // views arrives as text; the NUMERIC affinity of the column stores numeric text such as
        // "42" as the number 42, so sorting by views stays numeric.
        contentValues.put("views", views);
        contentValues.put("total_download", totalDownload);
        contentValues.put("res", res);
        contentValues.put("size", size);
        String[] args = {pid};
        writableDatabase.update("fav", contentValues, "pid=?", args);
        writableDatabase.update("catlist", contentValues, "pid=?", args);
        writableDatabase.update("latest", contentValues, "pid=?", args);
        writableDatabase.update("recent", contentValues, "pid=?", args);
        writableDatabase.close();
    }

    /**
     * Only cid, cname, img and tot_wall are written; img_thumb keeps its default NULL.
     */
    public void insertCategory(CategoryItem2 categoryItem) {
        SQLiteDatabase writableDatabase = getWritableDatabase();
        String img = categoryItem.getImage().replace(" ", "%20");
        ContentValues contentValues = new ContentValues();
        contentValues.put("cid", categoryItem.getCid());
        contentValues.put("cname", categoryItem.getCname());
        contentValues.put("img", img);
        contentValues.put("tot_wall", categoryItem.getTotalWallpapers());
        writableDatabase.insert("cat", null, contentValues);
        writableDatabase.close();
    }

    /**
     * Returns all categories in query order, or an empty list when cat is empty.
     */
    public ArrayList getCategories() {
        SQLiteDatabase readableDatabase = getReadableDatabase();
        ArrayList arrayList = new ArrayList();
        Cursor cursor = readableDatabase.query("cat", catColumns, null, null, null, null, null);
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            for (int i = 0; i < cursor.getCount(); i++) {
                // img is passed for both image arguments, so the thumbnail a CategoryItem2
                // receives is the full image path.
                arrayList.add(new CategoryItem2(cursor.getString(cursor.getColumnIndex("cid")), cursor.getString(cursor.getColumnIndex("cname")), cursor.getString(cursor.getColumnIndex("img")), cursor.getString(cursor.getColumnIndex("img")), cursor.getString(cursor.getColumnIndex("tot_wall"))));
                cursor.moveToNext();
            }
            cursor.close();
        }
        readableDatabase.close();
        return arrayList;
    }

    public void clearCategories() {
        SQLiteDatabase writableDatabase = getWritableDatabase();
        writableDatabase.delete("cat", null, null);
        writableDatabase.close();
    }

    /**
     * table must be one of the wallpaper tables; rows are then type-filtered, color-filtered and
     * built exactly as in getRecent.
     */
    public ArrayList getItemsByType(String table, String sortBy, String wallpaperType, String colorFilter) {
        SQLiteDatabase readableDatabase = getReadableDatabase();
        ArrayList arrayList = new ArrayList();
        String orderBy;
        // Switching on a String calls hashCode on it, so a null sortBy throws NullPointerException
        // before any query runs.
        switch (sortBy) {
            case "":
                orderBy = null;
                break;
            case "id":
                orderBy = "id DESC";
                break;
            // avg_rate is a TEXT column, so this sorts by text: "4.5" comes before "10" because
            // '4' is greater than '1'.
            case "rate":
                orderBy = "avg_rate DESC";
                break;
            case "views":
                orderBy = "views DESC";
                break;
            // Any unrecognised sortBy falls through to an empty order string, the same as passing
            // "".
            default:
                orderBy = "";
                break;
        }
        Cursor cursor = readableDatabase.query(table, listColumns, "type=? OR ?=''", new String[]{wallpaperType, wallpaperType}, null, null, orderBy);
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            for (int i = 0; i < cursor.getCount(); i++) {
                String pid = cursor.getString(cursor.getColumnIndex("pid"));
                String cid = cursor.getString(cursor.getColumnIndex("cid"));
                String cname = cursor.getString(cursor.getColumnIndex("cname"));
                String img = cursor.getString(cursor.getColumnIndex("img"));
                String imgThumb = cursor.getString(cursor.getColumnIndex("img_thumb"));
                // views is read as an integer and turned back into a string, so a stored 42
                // becomes "42" without a decimal part.
                String views = String.valueOf(cursor.getInt(cursor.getColumnIndex("views")));
                String totalRate = cursor.getString(cursor.getColumnIndex("total_rate"));
                String avgRate = cursor.getString(cursor.getColumnIndex("avg_rate"));
                String totalDownload = cursor.getString(cursor.getColumnIndex("total_download"));
                String tags = cursor.getString(cursor.getColumnIndex("tags"));
                String type = cursor.getString(cursor.getColumnIndex("type"));
                String res = cursor.getString(cursor.getColumnIndex("res"));
                String size = cursor.getString(cursor.getColumnIndex("size"));
                String colors = cursor.getString(cursor.getColumnIndex("colors")).replace(",", ",,");
                List itemColors = new ArrayList(Arrays.asList(colors.split(",")));
                itemColors.remove("");
                List filterColors = new ArrayList(Arrays.asList(colorFilter.split(",")));
                filterColors.remove("");
                Wallpaper wallpaper = null;
                if (!filterColors.isEmpty()) {
                    if (!itemColors.isEmpty()) {
                        // keep the item if it has any of the requested colors
                        Iterator it = filterColors.iterator();
                        while (it.hasNext()) {
                            if (itemColors.contains(it.next())) {
                                wallpaper = new Wallpaper(pid, cid, cname, img, imgThumb, colors, views, totalRate, avgRate, totalDownload, tags, type, false);
                                wallpaper.setResolution(res);
                                wallpaper.setSize(size);
                                break;
                            }
                        }
                    }
                } else {
                    wallpaper = new Wallpaper(pid, cid, cname, img, imgThumb, colors, views, totalRate, avgRate, totalDownload, tags, type, false);
                    wallpaper.setResolution(res);
                    wallpaper.setSize(size);
                }
                if (wallpaper != null) {
                    arrayList.add(wallpaper);
                }
                cursor.moveToNext();
            }
            cursor.close();
        }
        readableDatabase.close();
        return arrayList;
    }

    /**
     * Returns every cached song as a Ringtone; an exception while reading is logged, and the songs
     * built before it are still returned.
     */
    public ArrayList getSongs() {
        SQLiteDatabase readableDatabase = getReadableDatabase();
        ArrayList arrayList = new ArrayList();
        try {
            Cursor cursor = readableDatabase.query("song", songColumns, null, null, null, null, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    for (int i = 0; i < cursor.getCount(); i++) {
                        // author is passed before licence here, unlike their order in songColumns,
                        // to match the argument order of the Ringtone constructor.
                        arrayList.add(new Ringtone(cursor.getString(cursor.getColumnIndex("id")), cursor.getString(cursor.getColumnIndex("cat_id")), cursor.getString(cursor.getColumnIndex("title")), cursor.getString(cursor.getColumnIndex("radio_id")), cursor.getString(cursor.getColumnIndex("url")), cursor.getString(cursor.getColumnIndex("total_views")), cursor.getString(cursor.getColumnIndex("total_download")), cursor.getString(cursor.getColumnIndex("cid")), cursor.getString(cursor.getColumnIndex("category_name")), cursor.getString(cursor.getColumnIndex("category_image")), cursor.getString(cursor.getColumnIndex("category_image_thumb")), cursor.getString(cursor.getColumnIndex("author")), cursor.getString(cursor.getColumnIndex("licence")), cursor.getString(cursor.getColumnIndex("author_url")), cursor.getString(cursor.getColumnIndex("licence_url"))));
                        cursor.moveToNext();
                    }
                    cursor.close();
                }
            }
        } catch (Exception e) {
            Logger.tag(tag).error(Log.getStackTraceString(e));
        }
        readableDatabase.close();
        return arrayList;
    }

    /**
     * Writes the id from the Ringtone into the INTEGER PRIMARY KEY instead of letting
     * AUTOINCREMENT assign one, so inserting an id that already exists fails and insert returns
     * -1.
     */
    public void insertSong(Ringtone ringtone) {
        SQLiteDatabase writableDatabase = getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("id", ringtone.getId());
        contentValues.put("cat_id", ringtone.getCatId());
        contentValues.put("title", ringtone.getTitle());
        contentValues.put("radio_id", ringtone.getRadioId());
        contentValues.put("url", ringtone.getUrl());
        contentValues.put("total_views", ringtone.getTotalViews());
        contentValues.put("total_download", ringtone.getTotalDownload());
        contentValues.put("cid", ringtone.getCid());
        contentValues.put("category_name", ringtone.getCategoryName());
        contentValues.put("category_image", ringtone.getCategoryImage());
        contentValues.put("category_image_thumb", ringtone.getCategoryImageThumb());
        contentValues.put("licence", ringtone.getLicence());
        contentValues.put("author", ringtone.getAuthor());
        contentValues.put("licence_url", ringtone.getLicenceUrl());
        contentValues.put("author_url", ringtone.getAuthorUrl());
        writableDatabase.insert("song", null, contentValues);
        writableDatabase.close();
    }

    /**
     * Deletes every row of the named table; an exception, such as one for a table that does not
     * exist, is logged and swallowed.
     */
    public void clearTable(String table) {
        SQLiteDatabase writableDatabase = getWritableDatabase();
        try {
            writableDatabase.delete(table, null, null);
        } catch (Exception e) {
            Logger.tag(tag).error(Log.getStackTraceString(e));
        }
        writableDatabase.close();
    }

    /**
     * Creates all eleven tables with IF NOT EXISTS, so statements for tables that already exist do
     * nothing. One try block covers all of them, so an exception stops the remaining tables from
     * being created and is only logged.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        try {
            db.execSQL("CREATE TABLE IF NOT EXISTS song(id integer PRIMARY KEY AUTOINCREMENT,cat_id TEXT,title TEXT,radio_id TEXT,url TEXT,total_views TEXT,total_download TEXT,cid TEXT,category_name TEXT,category_image TEXT,category_image_thumb TEXT,licence TEXT,author TEXT,author_url TEXT,licence_url TEXT);");
            // down has the same columns as song.
            db.execSQL("CREATE TABLE IF NOT EXISTS down(id integer PRIMARY KEY AUTOINCREMENT,cat_id TEXT,title TEXT,radio_id TEXT,url TEXT,total_views TEXT,total_download TEXT,cid TEXT,category_name TEXT,category_image TEXT,category_image_thumb TEXT,licence TEXT,author TEXT,author_url TEXT,licence_url TEXT);");
            // Besides the columns in aboutColumns, about has the use_* columns that
            // saveAboutConfig also writes.
            db.execSQL("CREATE TABLE IF NOT EXISTS about(app_id TEXT, package_name TEXT, iron_user_id TEXT, iron_app_key TEXT, ad_type_str TEXT, ad_show TEXT, admob_reward_fullpage_id TEXT, admob_app_open_id TEXT, sharetext TEXT, privacy_policy TEXT, admob_app_id TEXT, admob_banner_id TEXT, admob_fullpage_id TEXT, admob_native_id TEXT, fb_full TEXT, fb_banner TEXT, fb_list TEXT, fb_close TEXT, fcm_key TEXT, ad_idx TEXT, use_ringtone TEXT, use_wallpaper TEXT, use_ringtone_cat TEXT, use_wallpaper_cat TEXT, use_ringtone_cat_all TEXT, use_wallpaper_cat_all TEXT, use_ringtone_cat_no TEXT, use_wallpaper_cat_no TEXT, use_ringtone_more TEXT, use_wallpaper_more TEXT, use_ringtone_url TEXT, use_wallpaper_url TEXT, f_link TEXT);");
            db.execSQL("CREATE TABLE IF NOT EXISTS cat(id integer PRIMARY KEY AUTOINCREMENT,cid TEXT,cname TEXT,img_thumb TEXT,img TEXT,tot_wall TEXT);");
            // gid is UNIQUE, so the same gid cannot be stored twice in gif.
            db.execSQL("CREATE TABLE IF NOT EXISTS gif(id integer PRIMARY KEY AUTOINCREMENT,gid TEXT UNIQUE,image TEXT,views NUMERIC,total_rate TEXT,avg_rate TEXT,total_download TEXT,tags TEXT,res TEXT,size TEXT);");
            db.execSQL("CREATE TABLE IF NOT EXISTS colors(id integer PRIMARY KEY AUTOINCREMENT,cid TEXT,hex TEXT,color_image TEXT);");
            // catlist, fav, latest, recent and featured are created with identical columns, which
            // lets insertIfAbsent, getItemsByType and updateStats take a table name.
            db.execSQL("CREATE TABLE IF NOT EXISTS catlist(id integer PRIMARY KEY AUTOINCREMENT,pid TEXT UNIQUE,cid TEXT,cname TEXT,img_thumb TEXT,img TEXT,views NUMERIC,total_rate TEXT,avg_rate TEXT,total_download TEXT,tags TEXT,type TEXT,res TEXT,size TEXT,colors TEXT);");
            db.execSQL("CREATE TABLE IF NOT EXISTS fav(id integer PRIMARY KEY AUTOINCREMENT,pid TEXT UNIQUE,cid TEXT,cname TEXT,img_thumb TEXT,img TEXT,views NUMERIC,total_rate TEXT,avg_rate TEXT,total_download TEXT,tags TEXT,type TEXT,res TEXT,size TEXT,colors TEXT);");
            db.execSQL("CREATE TABLE IF NOT EXISTS latest(id integer PRIMARY KEY AUTOINCREMENT,pid TEXT UNIQUE,cid TEXT,cname TEXT,img_thumb TEXT,img TEXT,views NUMERIC,total_rate TEXT,avg_rate TEXT,total_download TEXT,tags TEXT,type TEXT,res TEXT,size TEXT,colors TEXT);");
            db.execSQL("CREATE TABLE IF NOT EXISTS recent(id integer PRIMARY KEY AUTOINCREMENT,pid TEXT UNIQUE,cid TEXT,cname TEXT,img_thumb TEXT,img TEXT,views NUMERIC,total_rate TEXT,avg_rate TEXT,total_download TEXT,tags TEXT,type TEXT,res TEXT,size TEXT,colors TEXT);");
            db.execSQL("CREATE TABLE IF NOT EXISTS featured(id integer PRIMARY KEY AUTOINCREMENT,pid TEXT UNIQUE,cid TEXT,cname TEXT,img_thumb TEXT,img TEXT,views NUMERIC,total_rate TEXT,avg_rate TEXT,total_download TEXT,tags TEXT,type TEXT,res TEXT,size TEXT,colors TEXT);");
        } catch (Exception e) {
            Logger.tag(tag).error(Log.getStackTraceString(e));
        }
    }

    /**
     * Empty, so moving from an older version keeps the old schema and data as they are.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Returns TRUE when at least one song row has this radio_id.
     */
    public Boolean hasSongForRadio(String radioId) {
        SQLiteDatabase readableDatabase = getReadableDatabase();
        Cursor cursor = readableDatabase.query("song", songColumns, "radio_id=?", new String[]{radioId}, null, null, null);
        Boolean found = false;
        if (cursor != null && cursor.getCount() > 0) {
            found = true;
        }
        if (cursor != null) {
            cursor.close();
        }
        readableDatabase.close();
        return found;
    }

    /**
     * Deletes every song row with this radio_id, so duplicates are removed together.
     */
    public void deleteSongByRadio(String radioId) {
        SQLiteDatabase writableDatabase = getWritableDatabase();
        writableDatabase.delete("song", "radio_id=?", new String[]{radioId});
        writableDatabase.close();
    }

    /**
     * Returns TRUE when a fav row has this pid. On the not-found path, an exception from closing
     * the cursor is logged and FALSE is still returned.
     */
    public Boolean isFav(String pid) {
        SQLiteDatabase readableDatabase = getReadableDatabase();
        Cursor cursor = readableDatabase.query("fav", listColumns, "pid=?", new String[]{pid}, null, null, null);
        if (cursor == null || cursor.getCount() <= 0) {
            try {
                cursor.close();
            } catch (Exception e) {
                Logger.tag(tag).error(Log.getStackTraceString(e));
            }
            readableDatabase.close();
            return Boolean.FALSE;
        }
        cursor.close();
        readableDatabase.close();
        return Boolean.TRUE;
    }

    /**
     * Deletes all rows of the given table whose cid matches; errors are logged, and the handle is
     * always closed.
     */
    public void deleteByCid(String table, String cid) {
        SQLiteDatabase writableDatabase = getWritableDatabase();
        try {
            writableDatabase.delete(table, "cid=?", new String[]{cid});
        } catch (Exception e) {
            Logger.tag(tag).error(Log.getStackTraceString(e));
        }
        writableDatabase.close();
    }

    /**
     * Replaces the whole about table with one row built from AppConfig.settings. Any exception,
     * including one from opening the database, is logged and not rethrown.
     */
    public void saveAboutConfig() {
        try {
            SQLiteDatabase writableDatabase = getWritableDatabase();
            // Clearing first keeps the table at one row; without it, each save would add another
            // settings row.
            writableDatabase.delete("about", null, null);
            ContentValues contentValues = new ContentValues();
            contentValues.put("app_id", AppConfig.settings.getAppId());
            contentValues.put("package_name", AppConfig.settings.getPackageName());
            contentValues.put("iron_user_id", AppConfig.settings.getIronUserId());
            contentValues.put("iron_app_key", AppConfig.settings.getIronAppKey());
            contentValues.put("ad_type_str", AppConfig.settings.getAdTypeStr());
            contentValues.put("ad_show", AppConfig.settings.getAdShow());
            contentValues.put("admob_reward_fullpage_id", AppConfig.settings.getAdmobRewardFullpageId());
            contentValues.put("admob_app_open_id", AppConfig.settings.getAdmobAppOpenId());
            contentValues.put("sharetext", AppConfig.settings.getShareText());
            contentValues.put("privacy_policy", AppConfig.settings.getPrivacyPolicy());
            contentValues.put("admob_app_id", AppConfig.settings.getAdmobAppId());
            contentValues.put("admob_banner_id", AppConfig.settings.getAdmobBannerId());
            contentValues.put("admob_fullpage_id", AppConfig.settings.getAdmobFullpageId());
            contentValues.put("admob_native_id", AppConfig.settings.getAdmobNativeId());
            contentValues.put("fb_full", AppConfig.settings.getFbFull());
            contentValues.put("fb_banner", AppConfig.settings.getFbBanner());
            contentValues.put("fb_list", AppConfig.settings.getFbList());
            contentValues.put("fb_close", AppConfig.settings.getFbClose());
            contentValues.put("fcm_key", AppConfig.settings.getFcmKey());
            contentValues.put("f_link", AppConfig.settings.getFLink());
            contentValues.put("ad_idx", AppConfig.settings.getAdIdx());
            contentValues.put("use_ringtone", AppConfig.settings.getUseRingtone());
            contentValues.put("use_wallpaper", AppConfig.settings.getUseWallpaper());
            contentValues.put("use_ringtone_cat", AppConfig.settings.getUseRingtoneCat());
            contentValues.put("use_wallpaper_cat", AppConfig.settings.getUseWallpaperCat());
            contentValues.put("use_ringtone_cat_all", AppConfig.settings.getUseRingtoneCatAll());
            contentValues.put("use_wallpaper_cat_all", AppConfig.settings.getUseWallpaperCatAll());
            contentValues.put("use_ringtone_cat_no", AppConfig.settings.getUseRingtoneCatNo());
            contentValues.put("use_wallpaper_cat_no", AppConfig.settings.getUseWallpaperCatNo());
            contentValues.put("use_ringtone_more", AppConfig.settings.getUseRingtoneMore());
            contentValues.put("use_wallpaper_more", AppConfig.settings.getUseWallpaperMore());
            contentValues.put("use_ringtone_url", AppConfig.settings.getUseRingtoneUrl());
            contentValues.put("use_wallpaper_url", AppConfig.settings.getUseWallpaperUrl());
            writableDatabase.insert("about", null, contentValues);
            writableDatabase.close();
        } catch (Exception e) {
            Logger.tag(tag).error(Log.getStackTraceString(e));
        }
    }

    /**
     * Example: for a pid with no fav row, queryNumEntries returns 0, insertFav adds the row, and
     * the result is TRUE; a second call finds 1 row, deletes it through deleteFavByPid, and
     * returns FALSE.
     */
    public Boolean toggleFav(Wallpaper wallpaper) {
        SQLiteDatabase readableDatabase = getReadableDatabase();
        // queryNumEntries runs a COUNT with the pid as a bound argument, so no cursor has to be
        // opened or closed here.
        if (DatabaseUtils.queryNumEntries(readableDatabase, "fav", "pid=?", new String[]{wallpaper.getPid()}) == 0) {
            insertFav(wallpaper);
            readableDatabase.close();
            return Boolean.TRUE;
        }
        deleteFavByPid(wallpaper.getPid());
        readableDatabase.close();
        return Boolean.FALSE;
    }

    public Boolean toggleSong(Ringtone ringtone) {
        SQLiteDatabase writableDatabase = getWritableDatabase();
        // Returns TRUE when a song row was added and FALSE when rows were deleted. Both the lookup
        // and the delete match radio_id against ringtone.getRadioId(), the value insertSong stores.
        Cursor cursor = writableDatabase.query("song", songColumns, "radio_id=?", new String[]{ringtone.getRadioId()}, null, null, null);
        if (cursor.getCount() == 0) {
            insertSong(ringtone);
            cursor.close();
            writableDatabase.close();
            return Boolean.TRUE;
        }
        cursor.close();
        // The cursor is closed before the delete; deleteSongByRadio removes every row with this
        // radio_id, not only the one that was found.
        deleteSongByRadio(ringtone.getRadioId());
        writableDatabase.close();
        return Boolean.FALSE;
    }
}
