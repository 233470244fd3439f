/*
 * Stores comics, their chapters and their pages in one local SQLite database through Android's
 * SQLiteOpenHelper, and maps rows to and from the Comic, Chapter and Page model objects. The three
 * tables are tied together only by text values. A chapter row holds a comics_link and a page row
 * holds a chapters_link, with no foreign keys, so finding a comic's chapters or a chapter's pages
 * is a plain equality query on those columns. The flag columns like, history, downloaded and
 * reading hold 0 or 1, and the update methods raise them to 1. Every public method opens the
 * database, does one operation and closes it again, so callers need no setup beyond constructing
 * the helper.
 */
package com.welbeno.manga.bookstore.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.welbeno.manga.bookstore.model.Chapter;
import com.welbeno.manga.bookstore.model.Comic;
import com.welbeno.manga.bookstore.model.Page;

import java.util.ArrayList;

public class ComicDatabase extends SQLiteOpenHelper {

    /**
     * Column names are public and shared across tables: ID is in all three tables, and NAME and
     * LINK are in both the chapter and comic tables, so renaming one here changes it in every
     * table that uses it.
     */
    public static final String ID = "id";
    public static final String NAME = "name";
    public static final String LINK = "link";
    public static final String LIKE = "like";
    public static final String HISTORY = "history";
    public static final String SERVER = "server";

    public static final String CHAPTERS_LINK = "chapters_link";
    public static final String COMICS_LINK = "comics_link";
    public static final String PAGES_LINK = "pages_link";
    public static final String POSITION = "position";

    public static final String DATE = "date";
    public static final String DOWNLOADED = "downloaded";
    public static final String READING = "reading";

    private static final String DB_NAME = "Comics";
    /**
     * onCreate runs only when the database file does not exist yet. A change to the CREATE
     * statements therefore reaches existing installs only if this number is raised and onUpgrade
     * migrates the tables.
     */
    private static final int DB_VERSION = 1;

    private static final String DB_CHAPTER_TABLE = "ChaptersTable";
    private static final String DB_PAGE_TABLE = "PagesTable";
    private static final String DB_COMIC_TABLE = "ComicTable";

    /**
     * The UNIQUE link makes the chapter link the row's natural key. updateDownloaded and
     * updateReading find rows by it, and SQLite refuses a second row with the same link.
     */
    private static final String CREATE_CHAPTERS_TABLE = "CREATE TABLE " + DB_CHAPTER_TABLE + " (" +
            ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
            + NAME + " TEXT, "
            + LINK + " TEXT UNIQUE, "
            + COMICS_LINK + " TEXT, "
            + DATE + " TEXT, "
            + DOWNLOADED + " INTEGER, "
            + READING + " INTEGER"
            + ");";

    /**
     * page_link is unique, so a lookup by it matches at most one row; chapters_link is not unique
     * because many pages share one chapter.
     */
    private static final String CREATE_PAGES_TABLE = "CREATE TABLE " + DB_PAGE_TABLE + " (" +
            ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
            + CHAPTERS_LINK + " TEXT, "
            + PAGES_LINK + " TEXT UNIQUE"
            + ");";


    /**
     * link is unique per comic, which lets getComicByLink read a single row and lets updateLike
     * and updateHistory change exactly one row or none.
     */
    private static final String CREATE_COMIC_TABLE = "CREATE TABLE " + DB_COMIC_TABLE + " (" +
            ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
            + NAME + " TEXT, "
            + LINK + " TEXT UNIQUE, "
            + LIKE + " INTEGER, "
            + HISTORY + " INTEGER, "
            + SERVER + " INTEGER" + ");";


    @Override
    public void onCreate(SQLiteDatabase db) {
        Log.v("SQL", "Creating database");
        db.execSQL(CREATE_CHAPTERS_TABLE);
        db.execSQL(CREATE_PAGES_TABLE);
        db.execSQL(CREATE_COMIC_TABLE);

        Log.v("SQL", "Creating database sucessfully");

        // onUpgrade's body is empty, so this call leaves the new tables exactly as created.
        onUpgrade(db, db.getVersion(), DB_VERSION);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    /**
     * The context lets SQLiteOpenHelper locate the file named by DB_NAME; the file is opened
     * lazily, on the first getWritableDatabase or getReadableDatabase call in a method below.
     */
    public ComicDatabase(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    public boolean insertComics(Comic comic) {
        boolean result = true;

        SQLiteDatabase db = getWritableDatabase();
        ContentValues values = new ContentValues();

        values.put(NAME, comic.getName());
        values.put(LINK, comic.getLink());
        values.put(LIKE, comic.getLike());
        values.put(HISTORY, comic.getHistory());
        values.put(SERVER, comic.getServer());


        // result turns false only if insert throws. SQLiteDatabase.insert reports a constraint
        // failure, such as a repeated link, by returning -1 rather than throwing, so for a
        // duplicate comic the table is unchanged and true is returned.
        try {
            db.insert(DB_COMIC_TABLE, null, values);
            // close is called on both paths so the connection is released whether insert succeeds
            // or throws.
            db.close();
        } catch (Exception e) {
            result = false;
            db.close();
        }
        return result;
    }

    //update like comics
    public void updateLike(String comicLink) {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues values = new ContentValues();
        // Sets like to 1 on the row whose link matches; if no row has that link, nothing changes
        // and no error is raised. Nothing in this class sets like back to 0.
        values.put(LIKE, 1);
        // The link is bound as a ? argument instead of being concatenated into the where clause,
        // so quotes or other special characters in a URL need no escaping.
        String[] args = {String.valueOf(comicLink)};
        db.update(DB_COMIC_TABLE, values, LINK + "=?", args);
        db.close();
    }

    //update history comics
    public void updateHistory(String comicLink) {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues values = new ContentValues();
        // Same single-row update as updateLike but on the history flag, which getAllHistoryComics
        // later selects on.
        values.put(HISTORY, 1);
        String[] args = {String.valueOf(comicLink)};
        db.update(DB_COMIC_TABLE, values, LINK + "=?", args);
        db.close();
    }

    //get comics's info by comic's link
    public Comic getComicByLink(String comic_link) {
        // Stays null when no row matches, so callers must check for null; because link is unique
        // the loop runs at most once.
        Comic comic = null;
        SQLiteDatabase db = getReadableDatabase();
        String[] columns = {NAME,LINK,LIKE,HISTORY,SERVER};
        String[] selectionArgs = {String.valueOf(comic_link)};
        Cursor cursor = db.query(DB_COMIC_TABLE, columns, LINK + "=?", selectionArgs, null, null, null);
        while (cursor.moveToNext()) {
            comic = new Comic(
                    cursor.getString(cursor.getColumnIndex(NAME)),
                    cursor.getString(cursor.getColumnIndex(LINK)),
                    cursor.getInt(cursor.getColumnIndex(LIKE)),
                    cursor.getInt(cursor.getColumnIndex(HISTORY)),
                    cursor.getInt(cursor.getColumnIndex(SERVER))
            );
        }
        cursor.close();
        db.close();
        return comic;
    }

    public int countRecordInDB() {
        SQLiteDatabase db = getReadableDatabase();
        // The count is the number of rows the query returns, not a COUNT(*) result; an empty table
        // gives 0.
        String countQuery = "SELECT  * FROM " + DB_COMIC_TABLE;
        Cursor cursor = db.rawQuery(countQuery, null);
        int count = cursor.getCount();
        cursor.close();
        db.close();
        // return count
        return count;
    }

    //get all comics by server_id
    public ArrayList<Comic> getAllComicsByServer(int Server_id) {
        // An empty list, never null, comes back when no comic has that server.
        ArrayList<Comic> list = new ArrayList<>();
        SQLiteDatabase db = getReadableDatabase();
        String[] columns = {NAME,LINK,LIKE,HISTORY,SERVER};
        // The server id is bound as text. The server column's INTEGER affinity converts "3" back
        // to 3 for the comparison, so a comic stored with server 3 matches
        // getAllComicsByServer(3).
        String[] selectionArgs = {String.valueOf(Server_id)};
        Cursor cursor = db.query(DB_COMIC_TABLE, columns, SERVER + "=?", selectionArgs, null, null, null);
        while (cursor.moveToNext()) {
            Comic comic = new Comic(
                    cursor.getString(cursor.getColumnIndex(NAME)),
                    cursor.getString(cursor.getColumnIndex(LINK)),
                    cursor.getInt(cursor.getColumnIndex(LIKE)),
                    cursor.getInt(cursor.getColumnIndex(HISTORY)),
                    cursor.getInt(cursor.getColumnIndex(SERVER))
            );
            list.add(comic);
        }
        cursor.close();
        db.close();
        return list;
    }

    //get all comics with like=1
    public ArrayList<Comic> getAllLikedComics(){
        ArrayList<Comic> list = new ArrayList<>();
        SQLiteDatabase db = getReadableDatabase();
        String[] columns = {NAME,LINK,LIKE,HISTORY,SERVER};
        // Binds "1", which matches a like flag raised by updateLike or stored as 1 at insert; rows
        // holding 0 are left out.
        String[] selectionArgs = {String.valueOf(1)};
        Cursor cursor = db.query(DB_COMIC_TABLE, columns, LIKE + "=?", selectionArgs, null, null, null);
        while (cursor.moveToNext()) {
            Comic comic = new Comic(
                    cursor.getString(cursor.getColumnIndex(NAME)),
                    cursor.getString(cursor.getColumnIndex(LINK)),
                    cursor.getInt(cursor.getColumnIndex(LIKE)),
                    cursor.getInt(cursor.getColumnIndex(HISTORY)),
                    cursor.getInt(cursor.getColumnIndex(SERVER))
            );
            list.add(comic);
        }
        cursor.close();
        db.close();
        return list;
    }

    //get all comics with history=1
    public ArrayList<Comic> getAllHistoryComics(){
        ArrayList<Comic> list = new ArrayList<>();
        SQLiteDatabase db = getReadableDatabase();
        String[] columns = {NAME,LINK,LIKE,HISTORY,SERVER};
        // Same filter as getAllLikedComics but on history, so a comic with both flags at 1 appears
        // in both lists.
        String[] selectionArgs = {String.valueOf(1)};
        Cursor cursor = db.query(DB_COMIC_TABLE, columns, HISTORY + "=?", selectionArgs, null, null, null);
        while (cursor.moveToNext()) {
            Comic comic = new Comic(
                    cursor.getString(cursor.getColumnIndex(NAME)),
                    cursor.getString(cursor.getColumnIndex(LINK)),
                    cursor.getInt(cursor.getColumnIndex(LIKE)),
                    cursor.getInt(cursor.getColumnIndex(HISTORY)),
                    cursor.getInt(cursor.getColumnIndex(SERVER))
            );
            list.add(comic);
        }
        cursor.close();
        db.close();
        return list;
    }

    /**
     * Stores one page row that pairs the page's own link with its chapter link. The return value
     * follows the same rule as insertComics, so a page whose link is already stored is not added
     * again and true is returned.
     */
    public boolean insertPages(Page page) {
        boolean result = true;

        SQLiteDatabase db = getWritableDatabase();
        ContentValues values = new ContentValues();

        values.put(CHAPTERS_LINK, page.getChapter());
        values.put(PAGES_LINK, page.getPageLink());

        try {
            db.insert(DB_PAGE_TABLE, null, values);
            db.close();
        } catch (Exception e) {
            result = false;
            db.close();
        }
        return result;
    }

    /**
     * Counts page rows the same way countRecordInDB counts comics.
     */
    public int countRecordInDB_PAGES() {
        SQLiteDatabase db = getReadableDatabase();
        String countQuery = "SELECT  * FROM " + DB_PAGE_TABLE;
        Cursor cursor = db.rawQuery(countQuery, null);
        int count = cursor.getCount();
        cursor.close();
        db.close();
        // return count
        return count;
    }

    /**
     * Because page_link is unique, the list holds zero or one page.
     */
    public ArrayList<Page> getPagesByPageLink(String page_link) {
        ArrayList<Page> list = new ArrayList<>();
        SQLiteDatabase db = getReadableDatabase();
        // ID is selected but never copied into the Page; only the chapter link and page link are
        // set.
        String[] columns = {ID, CHAPTERS_LINK, PAGES_LINK};
        String[] selectionArgs = {String.valueOf(page_link)};
        Cursor cursor = db.query(DB_PAGE_TABLE, columns, PAGES_LINK + "=?", selectionArgs, null, null, null);
        while (cursor.moveToNext()) {
            Page page = new Page();
            page.setChapter(cursor.getString(cursor.getColumnIndex(CHAPTERS_LINK)));
            page.setPageLink(cursor.getString(cursor.getColumnIndex(PAGES_LINK)));
            list.add(page);
        }
        cursor.close();
        db.close();
        return list;
    }

    /**
     * Collects every page stored under the chapter link, in whatever order SQLite returns them
     * since there is no ORDER BY; an unknown chapter link yields an empty list.
     */
    public ArrayList<Page> getPagesByChapter(String chapter_link) {
        ArrayList<Page> list = new ArrayList<>();
        SQLiteDatabase db = getReadableDatabase();
        String[] columns = {ID, CHAPTERS_LINK, PAGES_LINK};
        String[] selectionArgs = {String.valueOf(chapter_link)};
        Cursor cursor = db.query(DB_PAGE_TABLE, columns, CHAPTERS_LINK + "=?", selectionArgs, null, null, null);
        while (cursor.moveToNext()) {
            Page page = new Page();
            page.setChapter(cursor.getString(cursor.getColumnIndex(CHAPTERS_LINK)));
            page.setPageLink(cursor.getString(cursor.getColumnIndex(PAGES_LINK)));
            list.add(page);
        }
        cursor.close();
        db.close();
        return list;
    }

    public void deleteTablePages() {
        SQLiteDatabase db = getReadableDatabase();
        // A delete with no where clause removes every page row but keeps the table. Because id is
        // AUTOINCREMENT, new rows keep numbering after the highest id ever used instead of
        // restarting at 1.
        db.delete(DB_PAGE_TABLE, null, null);
        db.close();
    }

    //insert chapters
    public boolean insertChapter(Chapter chapter) {
        boolean result = true;

        SQLiteDatabase db = getWritableDatabase();
        ContentValues values = new ContentValues();

        values.put(NAME, chapter.getName());
        values.put(LINK, chapter.getChapterLink());
        values.put(DATE, chapter.getDate());
        values.put(COMICS_LINK, chapter.getComicLink());
        values.put(DOWNLOADED, chapter.getDownloaded());
        values.put(READING, chapter.getReading());

        try {
            db.insert(DB_CHAPTER_TABLE, null, values);
            db.close();
        } catch (Exception e) {
            result = false;
            db.close();
        }
        return result;
    }

    /**
     * get one chapters 's info by name
     */
    public Chapter getChapter(String name) {
        // A fresh Chapter comes back even when no row matches, so a missing name shows up as a
        // Chapter with unset fields rather than null.
        Chapter chapter = new Chapter();
        SQLiteDatabase db = getReadableDatabase();
        String[] columns = {ID, NAME, LINK, COMICS_LINK, DATE, DOWNLOADED, READING};
        String[] selectionArgs = {String.valueOf(name)};
        Cursor cursor = db.query(DB_CHAPTER_TABLE, columns, NAME + "=?", selectionArgs, null, null, null);
        // name is not unique. When several chapters share it, each pass overwrites the fields and
        // the last row returned wins.
        while (cursor.moveToNext()) {
            chapter.setName(cursor.getString(cursor.getColumnIndex(NAME)));
            chapter.setChapterLink(cursor.getString(cursor.getColumnIndex(LINK)));
            chapter.setComicLink(cursor.getString(cursor.getColumnIndex(COMICS_LINK)));
            chapter.setDate(cursor.getString(cursor.getColumnIndex(DATE)));
            chapter.setDownloaded(cursor.getInt(cursor.getColumnIndex(DOWNLOADED)));
            chapter.setReading(cursor.getInt(cursor.getColumnIndex(READING)));
        }
        cursor.close();
        db.close();
        return chapter;
    }

    /**
     * update downloaded
     */
    public void updateDownloaded(Chapter chapter) {
        // The row is matched on the chapter's link, not its name or id, so the Chapter passed in
        // only needs its link set.
        String[] selectionArgs = {String.valueOf(chapter.getChapterLink())};
        SQLiteDatabase db = getReadableDatabase();
        ContentValues contentValues = new ContentValues();
        // Marks the chapter as downloaded, which makes getAllChaptersByReadingAndDownLoad include
        // it.
        contentValues.put(DOWNLOADED, 1);
        db.update(DB_CHAPTER_TABLE, contentValues, LINK + "=?", selectionArgs);
        db.close();
    }

    /**
     * update reading
     */
    public void updateReading(Chapter chapter) {
        String[] selectionArgs = {String.valueOf(chapter.getChapterLink())};
        SQLiteDatabase db = getReadableDatabase();
        ContentValues contentValues = new ContentValues();
        // Marks the chapter as being read, matched by link the same way; this flag also qualifies
        // the chapter for getAllChaptersByReadingAndDownLoad.
        contentValues.put(READING, 1);
        db.update(DB_CHAPTER_TABLE, contentValues, LINK + "=?", selectionArgs);
        db.close();
    }

    public ArrayList<Chapter> getAllChaptersByComicLink(String comicLink) {
        ArrayList<Chapter> list = new ArrayList<>();
        SQLiteDatabase db = getReadableDatabase();
        String[] columns = {NAME, LINK, COMICS_LINK, DATE, DOWNLOADED, READING};
        String[] selectionArgs = {String.valueOf(comicLink)};
        // Returns every chapter stored under the comic link in SQLite's order, since there is no
        // ORDER BY, or an empty list when there are none.
        Cursor cursor = db.query(DB_CHAPTER_TABLE, columns, COMICS_LINK + "=?", selectionArgs, null, null, null);
        while (cursor.moveToNext()) {
            Chapter chapter = new Chapter();
            chapter.setName(cursor.getString(cursor.getColumnIndex(NAME)));
            chapter.setChapterLink(cursor.getString(cursor.getColumnIndex(LINK)));
            chapter.setComicLink(cursor.getString(cursor.getColumnIndex(COMICS_LINK)));
            chapter.setDate(cursor.getString(cursor.getColumnIndex(DATE)));
            chapter.setDownloaded(cursor.getInt(cursor.getColumnIndex(DOWNLOADED)));
            chapter.setReading(cursor.getInt(cursor.getColumnIndex(READING)));
            list.add(chapter);
        }
        cursor.close();
        db.close();
        return list;
    }

    public ArrayList<Chapter> getAllChaptersByReadingAndDownLoad(String comicLink) {
        ArrayList<Chapter> list = new ArrayList<>();
        SQLiteDatabase db = getReadableDatabase();
        String[] columns = {NAME, LINK, COMICS_LINK, DATE, DOWNLOADED, READING};
        String[] selectionArgs = {String.valueOf(comicLink)};

        // Only comics_link is a bound argument; both flags are compared to a literal 1. For a
        // comic with chapters A (downloaded 1, reading 0), B (0, 1) and C (0, 0), the result holds
        // A and B but not C. The parentheses matter: without them AND binds first, and any chapter
        // with reading 1 from any comic would match.
        String whereClause = COMICS_LINK + " = ? AND "
                + " ( " + DOWNLOADED + "= 1 OR " + READING + " = 1  " + " ) ";

        Cursor cursor = db.query(DB_CHAPTER_TABLE, columns, whereClause, selectionArgs, null, null, null);
        while (cursor.moveToNext()) {
            Chapter chapter = new Chapter();
            chapter.setName(cursor.getString(cursor.getColumnIndex(NAME)));
            chapter.setChapterLink(cursor.getString(cursor.getColumnIndex(LINK)));
            chapter.setComicLink(cursor.getString(cursor.getColumnIndex(COMICS_LINK)));
            chapter.setDate(cursor.getString(cursor.getColumnIndex(DATE)));
            chapter.setDownloaded(cursor.getInt(cursor.getColumnIndex(DOWNLOADED)));
            chapter.setReading(cursor.getInt(cursor.getColumnIndex(READING)));
            list.add(chapter);
        }
        cursor.close();
        db.close();
        return list;
    }

    public void deleteTableChapter() {
        SQLiteDatabase db = getReadableDatabase();
        // Empties the chapter table the same way deleteTablePages empties pages; pages stored
        // under those chapters' links stay in their own table.
        db.delete(DB_CHAPTER_TABLE, null, null);
        db.close();
    }


    public void deleteChapter(int id) {
        SQLiteDatabase db = getReadableDatabase();
        String[] selectionArgs = {String.valueOf(id)};
        // Deletes by integer primary key. The id is bound as text, and the integer affinity of id
        // lets "5" match row 5.
        db.delete(DB_CHAPTER_TABLE, ID + "= ?", selectionArgs);
        db.close();
    }
}
