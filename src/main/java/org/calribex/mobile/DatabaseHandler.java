/*
 * Keeps a local SQLite store for a video app: playback position and total length per user and
 * content, a per-user currently-watching list, cached rows for several browse sections, and a
 * lookup from rating to level. Each writer first updates the rows that match its key columns and
 * inserts only when the update reports zero rows changed. Each reader runs a query with ?
 * placeholders and copies each cursor row into a GridItems, turning the categories column from
 * JSON into a list of CategoryIds with Gson. The four sync writers share one table and tell
 * sections apart by the type column, and the four section readers run the same query. A change of
 * DB_VERSION drops all four tables and builds them again, so stored rows are lost on upgrade.
 */
package org.calribex.mobile;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

import vod.CategoryIds;
import vod.GridItems;

/**
 * As a SQLiteOpenHelper, the platform calls onCreate the first time the file is opened and
 * onUpgrade when DB_VERSION is higher than the stored version; each method below calls
 * getWritableDatabase, which opens the connection or reuses the open one.
 */
public class DatabaseHandler extends SQLiteOpenHelper {

	/**
	 * Raising this value makes the next open run onUpgrade, which empties every table.
	 */
	public static final int DB_VERSION = 8;
	/**
	 * Name of the autoincrement primary key in each table; getCurrentWatching sorts on it to put
	 * the newest inserts first.
	 */
	public static final String KEY_ID = "_id";
	public static final String KEY_USER_ID = "user_id";
	public static final String DB_NAME = "calribex";
	public static final String TABLE_NAME = "vod";
	public static final String TABLE_PARENTAL = "parental_table";
	/**
	 * Part of the match key in the progress, currently-watching and sync tables.
	 */
	public static final String KEY_CONTENT_ID = "content_id";
	public static final String KEY_CONTENT_POSITION = "content_position";
	public static final String KEY_TOTAL_LENGTH = "total_length";

	/**
	 * Holds one row per user and content, written by currentWatchingInsertUpdate and read by
	 * getCurrentWatching.
	 */
	public static final String TABLE_CURRENT_WATCHING = "table_currently_watching";
	public static final String KEY_TITLE = "title";
	public static final String KEY_IMAGE = "image";
	public static final String KEY_DESCRIPTION = "description";
	public static final String KEY_YEAR = "year";
	public static final String KEY_CAST = "cast";
	public static final String KEY_DIRECTOR = "director";
	public static final String KEY_TIME = "time";
	public static final String KEY_TOKEN = "token";
	public static final String KEY_THUMBNAIL = "thumbnail";
	public static final String KEY_SUB_TIME = "sub_time";
	public static final String KEY_RATING = "rating";
	public static final String KEY_TRAILER = "trailer";
	public static final String KEY_RATED = "rated";
	public static final String KEY_EPISODE = "episode";
	public static final String KEY_EPISODE_TITLE = "episode_title";
	public static final String KEY_SEASON = "season";
	public static final String KEY_INTRO = "intro";
	public static final String KEY_P_STATUS = "parental_status";
	public static final String KEY_CATEGORY_LIST = "categories";
	public static final String KEY_EPISODES_LIST = "episode_list";
	public static final String KEY_VALUE_ONE = "new_record";
	/**
	 * One table is shared by the slider, recommended, most-viewed and genre writers; the type
	 * column keeps their rows apart.
	 */
	public static final String TABLE_SYNC_DATA ="table_slider_content";
	public static final String KEY_LOCKED = "locked";
	/**
	 * Part of the update key in the four sync writers and of the filter in the four section
	 * readers and checkData.
	 */
	public static final String KEY_TYPE ="type"; 
	/**
	 * Maps a rating string to a level string; filled by insertRatings and read by getRatingLevel.
	 */
	public static final String TABLE_RATINGS = "table_rating";
	public static final String KEY_LEVEL ="level"; 

	private static Context context;

	private static SQLiteDatabase db;
	/**
	 * Shared instance that getHelper creates on its first call and returns on every later call.
	 */
	private static DatabaseHandler instance = null;
	public static int time = 0;

	/**
	 * Synchronized so that two threads calling at the same moment cannot both see null and build
	 * two helpers; after the first call the context argument is ignored. The constructor is
	 * public, so code that calls it directly gets a separate helper rather than this one.
	 */
	public synchronized static DatabaseHandler getHelper(Context context) {
		if (instance == null) {
			instance = new DatabaseHandler(context);
		}
		return instance;
	}

	/**
	 * Passes a null cursor factory, so default cursors are used; the file is not opened until a
	 * method calls getWritableDatabase.
	 */
	public DatabaseHandler(Context context) {
		super(context, DB_NAME, null, DB_VERSION);

	}

	@Override
	public void onCreate(SQLiteDatabase db) {

		// Progress table; all four data columns are TEXT NOT NULL, so position and length are
		// stored as strings and handed back as strings by getLastPosition and getTotalLength.
		String CREATE_TABLE = "CREATE TABLE " + TABLE_NAME + "(" + KEY_ID
				+ " INTEGER PRIMARY KEY AUTOINCREMENT, " + KEY_USER_ID
				+ " TEXT NOT NULL, " + KEY_CONTENT_ID + " TEXT NOT NULL, "
				+ KEY_CONTENT_POSITION + " TEXT NOT NULL, " + KEY_TOTAL_LENGTH
				+ " TEXT NOT NULL" + ")";

		// Column names are written out as literals here and must stay equal to the KEY_ constants
		// used by the writers and readers; renaming one side alone makes put or getColumnIndex
		// point at a column that does not exist.
		String CREATE_CURRENT_WATCHING_TABLE = "CREATE TABLE "
				+ TABLE_CURRENT_WATCHING
				+ "(_id INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ "content_id TEXT, " + "title TEXT, " + "image TEXT,"
				+ "thumbnail TEXT, " + "description TEXT, " + "year TEXT, "
				+ "cast TEXT, " + "director TEXT, " + "time TEXT, "
				+ "token TEXT, " + "sub_time TEXT, " + "rating TEXT, "
				+ "trailer TEXT, " + "rated TEXT, " + "episode TEXT, "
				+ "episode_title TEXT, " + "season TEXT, " + "intro TEXT, "
				+ "categories TEXT, " + "user_id TEXT " + ")";

		// Same columns as the currently-watching table plus locked and type, which the sync
		// writers set and the section readers use.
		String CREATE_SYNC_TABLE = "CREATE TABLE "+TABLE_SYNC_DATA+"(_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "content_id TEXT, " 
                + "title TEXT, " 
                + "image TEXT, "
                + "thumbnail TEXT, " 
                + "description TEXT, " 
                + "year TEXT, "
                + "cast TEXT, " 
                + "director TEXT, " 
                + "time TEXT, "
                + "token TEXT, " 
                + "sub_time TEXT, " 
                + "rating TEXT, "
                + "trailer TEXT, " 
                + "rated TEXT, " 
                + "episode TEXT, "
                + "episode_title TEXT, " 
                + "season TEXT, " 
                + "intro TEXT, "
                + "categories TEXT, " 
                + "user_id TEXT, " 
                + "locked TEXT, " 
                + "type TEXT"
                + ")";
		
		// Only rating and level besides the key; insertRatings adds rows and getRatingLevel looks
		// them up.
		String CREATE_RATING_TABLE = "CREATE TABLE " + TABLE_RATINGS +  "(_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "rating TEXT, "
                + "level TEXT"
                + ")";
		// No table refers to another, so the order of these four statements does not matter.
		db.execSQL(CREATE_TABLE);
		db.execSQL(CREATE_CURRENT_WATCHING_TABLE);
		db.execSQL(CREATE_SYNC_TABLE);
		db.execSQL(CREATE_RATING_TABLE);

	}

	/**
	 * Runs for any version change, whatever the old version was; for example, opening a file
	 * stored at version 7 with DB_VERSION 8 drops progress, currently-watching, sync and rating
	 * rows alike.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Drop older table if existed
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_CURRENT_WATCHING);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_SYNC_DATA);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_RATINGS);

		// Create tables again
		onCreate(db);
	}
	
	//////////// Insert Ratings//////////////
	public  void insertRatings(String rating, String level)
    {
        // Plain insert with no check for an existing rating; calling it twice with the same rating
        // leaves two rows, and getRatingLevel then reads whichever row the query returns first.
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(KEY_RATING, rating);
        values.put(KEY_LEVEL, level);
        
        db.insert(TABLE_RATINGS, null, values);
       

    } 
	
	/**
	 * Returns the level of the first row whose rating equals the argument; the argument is bound
	 * through ? so its text is never read as SQL.
	 */
	public String getRatingLevel(String rating)
    {
	// Returned as is when no row matches the rating.
	String level ="111";
	SQLiteDatabase db = this.getWritableDatabase();
	
	Cursor c = db.rawQuery("SELECT " + KEY_LEVEL + " FROM " + TABLE_RATINGS
			+ " WHERE " + KEY_RATING + "= ?" ,new String[]{rating}); 
    try {
	// With zero rows the default is kept; otherwise only the first row is read.
	if (c.getCount() > 0) {
		c.moveToFirst();
		level = c.getString(c.getColumnIndex(KEY_LEVEL));

	}
    }
    finally
    {
    	// Closing in finally releases the cursor even when reading the column throws.
    	c.close();
    }

	return level;
    }
	/**
	 * Returns the number of rows in the ratings table: 0 means the table is empty.
	 */
	public int getRatingCount()
	{
		SQLiteDatabase db = this.getWritableDatabase();
		Cursor c = db.rawQuery("SELECT COUNT(*) FROM " + TABLE_RATINGS, null);
		// COUNT(*) yields exactly one row even for an empty table, so moveToFirst always lands on
		// it and getInt(0) reads the count.
		c.moveToFirst();
		 return c.getInt(0);
		 
		 
	}

	/**
	 * Stores progress keyed on content id plus user id. Example: for user u1 and content c9, a
	 * first call with position 120 and length 3600 updates zero rows and inserts one; a later call
	 * with position 240 updates that row and inserts nothing.
	 */
	public void updateIfExistsElseInsert(String user_id, String c_id,
			String position, String totalLength) {
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put(KEY_CONTENT_ID, c_id);
		values.put(KEY_CONTENT_POSITION, position);
		values.put(KEY_TOTAL_LENGTH, totalLength);
		values.put(KEY_USER_ID, user_id);

		// update returns the number of rows it changed, and that count alone decides whether an
		// insert follows.
		int rows = db.update(TABLE_NAME, values, KEY_CONTENT_ID
				+ " = ? AND user_id=?", new String[] { c_id, user_id });

		if (rows == 0) {
			// values already hold these four columns, so the puts repeat the same values and the
			// inserted row equals what the update would have written.
			values.put(KEY_CONTENT_ID, c_id);
			values.put(KEY_CONTENT_POSITION, position);
			values.put(KEY_TOTAL_LENGTH, totalLength);
			values.put(KEY_USER_ID, user_id);
			db.insert(TABLE_NAME, null, values);
		}
	}

	/**
	 * Matches on content id only, across all users; the update writes content_id back with its own
	 * value, so on a match it changes no data and only reports that a row exists.
	 */
	public void updateOrinsertStatus(String c_id) {
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put(KEY_CONTENT_ID, c_id);
		int rows = db.update(TABLE_NAME, values, KEY_CONTENT_ID + " = ?",
				new String[] { c_id });

		if (rows == 0) {
			values.put(KEY_CONTENT_ID, c_id);
			db.insert(TABLE_NAME, null, values);
		}
	}

	/**
	 * Returns the stored position string for this content and user, or "0" when no row matches;
	 * callers get text and must parse it themselves.
	 */
	public String getLastPosition(String contentId, String user_id) {
		String time = "0";
		SQLiteDatabase db = this.getWritableDatabase();
		Cursor c = db.rawQuery("SELECT " + KEY_CONTENT_POSITION + " FROM " + TABLE_NAME
				+ " WHERE " + KEY_CONTENT_ID + "= ? AND " + KEY_USER_ID + "= ?" ,new String[]{contentId, user_id});
		try {
			// Only the first matching row is read; updateIfExistsElseInsert keeps one row per
			// content and user when it is the only writer.
			if (c.getCount() > 0) {
				c.moveToFirst();
				time = c.getString(c.getColumnIndex(KEY_CONTENT_POSITION));

			}
		}

		finally {
			c.close();
		}

		return time;
	}

	/**
	 * Same lookup as getLastPosition but for the total length, also falling back to "0"; the value
	 * found is written to the log.
	 */
	public String getTotalLength(String contentId, String user_id) {
		String total_time = "0";
		SQLiteDatabase db = this.getWritableDatabase();
		Cursor c = db.rawQuery("SELECT " + KEY_TOTAL_LENGTH + " FROM " + TABLE_NAME
				+ " WHERE " + KEY_CONTENT_ID + "= ? AND " + KEY_USER_ID + "= ?" ,new String[]{contentId, user_id});
		try {
			if (c.getCount() > 0) {
				c.moveToFirst();
				total_time = c.getString(c.getColumnIndex(KEY_TOTAL_LENGTH));
				Log.e("database", total_time);
			}
			c.close();
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return total_time;
	}

	/**
	 * Upserts one currently-watching entry keyed on content id plus user id, writing every column
	 * on both paths. Because an update keeps the row's _id, an entry that already exists keeps its
	 * place in getCurrentWatching's newest-first order; only a first insert moves content to the
	 * top.
	 */
	public void currentWatchingInsertUpdate(String title, String image,
			String thumbnail, String id, String desc, String director,
			String cast, String year, String time, String token,
			String sub_time, String rating, String trailer, String rated,
			String episode, String episode_title, String season, String intro,
			String categories, String user_id) {

		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put(KEY_TITLE, title);
		values.put(KEY_IMAGE, image);
		values.put(KEY_THUMBNAIL, thumbnail);
		values.put(KEY_CONTENT_ID, id);
		values.put(KEY_DESCRIPTION, desc);
		values.put(KEY_DIRECTOR, director);
		values.put(KEY_CAST, cast);
		values.put(KEY_YEAR, year);
		values.put(KEY_TIME, time);
		values.put(KEY_TOKEN, token);
		values.put(KEY_SUB_TIME, sub_time);
		values.put(KEY_RATING, rating);
		values.put(KEY_TRAILER, trailer);
		values.put(KEY_RATED, rated);
		values.put(KEY_EPISODE, episode);
		values.put(KEY_EPISODE_TITLE, episode_title);
		values.put(KEY_SEASON, season);
		values.put(KEY_INTRO, intro);
		values.put(KEY_CATEGORY_LIST, categories);
		values.put(KEY_USER_ID, user_id);

		// The match uses id and user_id, the same values put into the row, so a later call with
		// the same pair always finds this row.
		int rows = db.update(TABLE_CURRENT_WATCHING, values, KEY_CONTENT_ID
				+ " = ? AND user_id=?", new String[] { id, user_id });

		// Logs the full set of values on every call, and again below when an insert happens.
		Log.e("ContentValues", "" + values);
		if (rows == 0) {
			db.insert(TABLE_CURRENT_WATCHING, null, values);
			Log.e("ContentValues 1", "" + values);
		}
	}

	/**
	 * Returns this user's currently-watching entries ordered by _id descending, so the most
	 * recently inserted entry comes first; an empty list comes back when the user has none. The
	 * locked column does not exist in this table, so it is not read.
	 */
	public ArrayList<GridItems> getCurrentWatching(String user_id) {
		GridItems gridItems;
		Gson gson;
		Type listType;
		ArrayList<GridItems> currentWatchingList = new ArrayList<GridItems>();
		SQLiteDatabase db = this.getWritableDatabase();
		Cursor c = db.rawQuery("SELECT * FROM "
				+ TABLE_CURRENT_WATCHING
				+ " WHERE " + KEY_USER_ID + "= ?  ORDER BY _id DESC",new String[]{user_id});
		try {
		// Only skips the loop; moveToNext on an empty cursor would return false anyway.
		if (c.getCount() > 0) {

			// A new cursor sits before its first row, so moveToNext visits each row exactly once.
			while (c.moveToNext()) {
				gridItems = new GridItems();
				gridItems.setTitle(c.getString(c.getColumnIndex(KEY_TITLE)));
				gridItems.setId(c.getString(c.getColumnIndex(KEY_CONTENT_ID)));
				gridItems.setCast(c.getString(c.getColumnIndex(KEY_CAST)));
				String categories = c.getString(c
						.getColumnIndex(KEY_CATEGORY_LIST));
				
				gson = new Gson();
				// The anonymous TypeToken subclass captures the full generic type
				// ArrayList<CategoryIds>, so Gson builds CategoryIds elements instead of generic
				// maps.
				listType = new TypeToken<ArrayList<CategoryIds>>() {
				}.getType();
				// Gson returns null for a null column value and throws on text that is not valid
				// JSON; the exception leaves this method after the finally block closes the
				// cursor.
				ArrayList<CategoryIds> catIds = gson.fromJson(categories,
						listType);
				gridItems.setCategoryIds(catIds);

				gridItems.setThumnbnail(c.getString(c
						.getColumnIndex(KEY_THUMBNAIL)));
				gridItems.setDescription(c.getString(c
						.getColumnIndex(KEY_DESCRIPTION)));
				gridItems.setDirector(c.getString(c
						.getColumnIndex(KEY_DIRECTOR)));
				gridItems.setEpisode(c.getString(c.getColumnIndex(KEY_EPISODE)));
				gridItems.setEpisodetitle(c.getString(c
						.getColumnIndex(KEY_EPISODE_TITLE)));
				gridItems.setHasTrailer(c.getString(c
						.getColumnIndex(KEY_TRAILER)));
				gridItems
						.setImage_url(c.getString(c.getColumnIndex(KEY_IMAGE)));
				gridItems.setRated(c.getString(c.getColumnIndex(KEY_RATED)));
				gridItems.setRating(c.getString(c.getColumnIndex(KEY_RATING)));
				gridItems
						.setSeason(c.getString(c.getColumnIndex(KEY_SEASON)));
				gridItems.setSub_time(c.getString(c
						.getColumnIndex(KEY_SUB_TIME)));
				gridItems.setTime(c.getString(c.getColumnIndex(KEY_TIME)));
				gridItems.setTokens(c.getString(c.getColumnIndex(KEY_TOKEN)));
				gridItems.setYear(c.getString(c.getColumnIndex(KEY_YEAR)));
				gridItems
						.setIntro(c.getString(c.getColumnIndex(KEY_INTRO)));

				currentWatchingList.add(gridItems);

			}

		}
		} finally {
			c.close();
		}
		return currentWatchingList;
	}
	
	
	
	/**
	 * Upserts one slider row keyed on c_id, user_id and type. The match uses the c_id argument,
	 * but the content_id written comes from gridItems.getId(), so when the two differ an update
	 * rewrites the matched row's content_id to the item's id.
	 */
	public void syncSliderData(GridItems gridItems, String user_id, String type, String c_id)
    {
        SQLiteDatabase db = this.getWritableDatabase();
        // The update and any insert commit together or not at all.
        db.beginTransaction();

        ContentValues values = new ContentValues();
        values.put(KEY_TITLE, gridItems.getTitle());
        values.put(KEY_IMAGE, gridItems.getImage_url());
        values.put(KEY_THUMBNAIL, gridItems.getThumnbnail());
        values.put(KEY_CONTENT_ID, gridItems.getId());
        values.put(KEY_DESCRIPTION, gridItems.getDescription());
        values.put(KEY_DIRECTOR, gridItems.getDirector());
        values.put(KEY_CAST, gridItems.getCast());
        values.put(KEY_YEAR, gridItems.getYear());
        values.put(KEY_TIME, gridItems.getTime());
        values.put(KEY_TOKEN, gridItems.getTokens());
        values.put(KEY_SUB_TIME, gridItems.getSub_time());
        values.put(KEY_RATING, gridItems.getRating());
        values.put(KEY_TRAILER, gridItems.getHasTrailer());
        values.put(KEY_RATED, gridItems.getRated());
        values.put(KEY_EPISODE, gridItems.getEpisode());
        values.put(KEY_EPISODE_TITLE, gridItems.getEpisodetitle());
        values.put(KEY_SEASON, gridItems.getSeason());
        values.put(KEY_INTRO, gridItems.getIntro());
        // The section readers parse this column back as a JSON list of CategoryIds, so the stored
        // text must be in that form for reading to succeed.
        values.put(KEY_CATEGORY_LIST, gridItems.getCategories());
        values.put(KEY_USER_ID, user_id);
        // locked exists only in the sync table; the section readers copy it back into each
        // GridItems.
        values.put(KEY_LOCKED, gridItems.getLocked());
        values.put(KEY_TYPE, type);

        int rows = db.update(TABLE_SYNC_DATA, values, KEY_CONTENT_ID + " = ? AND user_id=? AND type=?",
                new String[]{c_id, user_id,type});

        if(rows==0)
        {
            db.insert(TABLE_SYNC_DATA, null, values);
           
        }

        // Marking success before endTransaction makes it commit; endTransaction without that mark
        // rolls the update and insert back.
        db.setTransactionSuccessful();
        db.endTransaction();

    }
	
	
	/**
	 * Same columns and key as syncSliderData but with no transaction, so the update and the insert
	 * each commit on their own.
	 */
	public void syncRecommendedData(GridItems gridItems, String user_id, String type, String c_id)
    {
        SQLiteDatabase db = this.getWritableDatabase();
       

        ContentValues values = new ContentValues();
        values.put(KEY_TITLE, gridItems.getTitle());
        values.put(KEY_THUMBNAIL, gridItems.getThumnbnail());
        values.put(KEY_IMAGE, gridItems.getImage_url());
        values.put(KEY_CONTENT_ID, gridItems.getId());
        values.put(KEY_DESCRIPTION, gridItems.getDescription());
        values.put(KEY_DIRECTOR, gridItems.getDirector());
        values.put(KEY_CAST, gridItems.getCast());
        values.put(KEY_YEAR, gridItems.getYear());
        values.put(KEY_TIME, gridItems.getTime());
        values.put(KEY_TOKEN, gridItems.getTokens());
        values.put(KEY_SUB_TIME, gridItems.getSub_time());
        values.put(KEY_RATING, gridItems.getRating());
        values.put(KEY_TRAILER, gridItems.getHasTrailer());
        values.put(KEY_RATED, gridItems.getRated());
        values.put(KEY_EPISODE, gridItems.getEpisode());
        values.put(KEY_EPISODE_TITLE, gridItems.getEpisodetitle());
        values.put(KEY_SEASON, gridItems.getSeason());
        values.put(KEY_INTRO, gridItems.getIntro());
        values.put(KEY_CATEGORY_LIST, gridItems.getCategories());
        values.put(KEY_USER_ID, user_id);
        values.put(KEY_LOCKED, gridItems.getLocked());
        values.put(KEY_TYPE, type);

        // A row is matched only within its own type, so the same content can have one row per
        // section for the same user.
        int rows = db.update(TABLE_SYNC_DATA, values, KEY_CONTENT_ID + " = ? AND user_id=? AND type=?",
                new String[]{c_id, user_id,type});

        if(rows==0)
        {
            db.insert(TABLE_SYNC_DATA, null, values);
           
        }

        

    }
	
	
	
	/**
	 * Same body as syncRecommendedData; only the type value passed by the caller separates
	 * most-viewed rows from the other sections.
	 */
	public void syncMostviewed(GridItems gridItems, String user_id, String type, String c_id)
    {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(KEY_TITLE, gridItems.getTitle());
        values.put(KEY_IMAGE, gridItems.getImage_url());
        values.put(KEY_THUMBNAIL, gridItems.getThumnbnail());
        values.put(KEY_CONTENT_ID, gridItems.getId());
        values.put(KEY_DESCRIPTION, gridItems.getDescription());
        values.put(KEY_DIRECTOR, gridItems.getDirector());
        values.put(KEY_CAST, gridItems.getCast());
        values.put(KEY_YEAR, gridItems.getYear());
        values.put(KEY_TIME, gridItems.getTime());
        values.put(KEY_TOKEN, gridItems.getTokens());
        values.put(KEY_SUB_TIME, gridItems.getSub_time());
        values.put(KEY_RATING, gridItems.getRating());
        values.put(KEY_TRAILER, gridItems.getHasTrailer());
        values.put(KEY_RATED, gridItems.getRated());
        values.put(KEY_EPISODE, gridItems.getEpisode());
        values.put(KEY_EPISODE_TITLE, gridItems.getEpisodetitle());
        values.put(KEY_SEASON, gridItems.getSeason());
        values.put(KEY_INTRO, gridItems.getIntro());
        values.put(KEY_CATEGORY_LIST, gridItems.getCategories());
        values.put(KEY_USER_ID, user_id);
        values.put(KEY_LOCKED, gridItems.getLocked());
        values.put(KEY_TYPE, type);

        int rows = db.update(TABLE_SYNC_DATA, values, KEY_CONTENT_ID + " = ? AND user_id=? AND type=?",
                new String[]{c_id, user_id,type});

        if(rows==0)
        {
            db.insert(TABLE_SYNC_DATA, null, values);
           
        }

        
    }
	
/**
 * Same body as syncRecommendedData; genre rows are told apart only by the type value the caller
 * supplies.
 */
public void syncGenre(GridItems gridItems, String user_id, String type, String c_id)
    {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(KEY_TITLE, gridItems.getTitle());
        values.put(KEY_IMAGE, gridItems.getImage_url());
        values.put(KEY_THUMBNAIL, gridItems.getThumnbnail());
        values.put(KEY_CONTENT_ID, gridItems.getId());
        values.put(KEY_DESCRIPTION, gridItems.getDescription());
        values.put(KEY_DIRECTOR, gridItems.getDirector());
        values.put(KEY_CAST, gridItems.getCast());
        values.put(KEY_YEAR, gridItems.getYear());
        values.put(KEY_TIME, gridItems.getTime());
        values.put(KEY_TOKEN, gridItems.getTokens());
        values.put(KEY_SUB_TIME, gridItems.getSub_time());
        values.put(KEY_RATING, gridItems.getRating());
        values.put(KEY_TRAILER, gridItems.getHasTrailer());
        values.put(KEY_RATED, gridItems.getRated());
        values.put(KEY_EPISODE, gridItems.getEpisode());
        values.put(KEY_EPISODE_TITLE, gridItems.getEpisodetitle());
        values.put(KEY_SEASON, gridItems.getSeason());
        values.put(KEY_INTRO, gridItems.getIntro());
        values.put(KEY_CATEGORY_LIST, gridItems.getCategories());
        values.put(KEY_USER_ID, user_id);
        values.put(KEY_LOCKED, gridItems.getLocked());
        values.put(KEY_TYPE, type);

        int rows = db.update(TABLE_SYNC_DATA, values, KEY_CONTENT_ID + " = ? AND user_id=? AND type=?",
                new String[]{c_id, user_id,type});

        if(rows==0)
        {
            db.insert(TABLE_SYNC_DATA, null, values);
           
        }

        
    }

/**
 * Returns every sync row for this user and type, or an empty list when none exist. The query has
 * no ORDER BY, so rows come back in whatever order SQLite returns them.
 */
public ArrayList<GridItems> getSliderData(String user_id, String type) {
	GridItems gridItems;
	Gson gson;
	Type listType;
	ArrayList<GridItems> sliderList = new ArrayList<GridItems>();
	SQLiteDatabase db = this.getWritableDatabase();
	Cursor c = db.rawQuery("SELECT * FROM "
			+ TABLE_SYNC_DATA
			+ " WHERE " + KEY_USER_ID + "= ? AND " + KEY_TYPE + "= ?" ,new String[]{user_id, type});
	try {

		// Unlike getCurrentWatching there is no count check; moveToNext alone handles an empty
		// result.
		while (c.moveToNext()) {
			gridItems = new GridItems();
			gridItems.setTitle(c.getString(c.getColumnIndex(KEY_TITLE)));
			gridItems.setId(c.getString(c.getColumnIndex(KEY_CONTENT_ID)));
			gridItems.setCast(c.getString(c.getColumnIndex(KEY_CAST)));
			String categories = c.getString(c
					.getColumnIndex(KEY_CATEGORY_LIST));
			
			gson = new Gson();
			listType = new TypeToken<ArrayList<CategoryIds>>() {
			}.getType();
			ArrayList<CategoryIds> catIds = gson.fromJson(categories,
					listType);
			gridItems.setCategoryIds(catIds);

			gridItems.setThumnbnail(c.getString(c
					.getColumnIndex(KEY_THUMBNAIL)));
			gridItems.setDescription(c.getString(c
					.getColumnIndex(KEY_DESCRIPTION)));
			gridItems.setDirector(c.getString(c
					.getColumnIndex(KEY_DIRECTOR)));
			gridItems.setEpisode(c.getString(c.getColumnIndex(KEY_EPISODE)));
			gridItems.setEpisodetitle(c.getString(c
					.getColumnIndex(KEY_EPISODE_TITLE)));
			gridItems.setHasTrailer(c.getString(c
					.getColumnIndex(KEY_TRAILER)));
			gridItems
					.setImage_url(c.getString(c.getColumnIndex(KEY_IMAGE)));
			gridItems.setRated(c.getString(c.getColumnIndex(KEY_RATED)));
			gridItems.setRating(c.getString(c.getColumnIndex(KEY_RATING)));
			gridItems
					.setSeason(c.getString(c.getColumnIndex(KEY_SEASON)));
			gridItems.setSub_time(c.getString(c
					.getColumnIndex(KEY_SUB_TIME)));
			gridItems.setTime(c.getString(c.getColumnIndex(KEY_TIME)));
			gridItems.setTokens(c.getString(c.getColumnIndex(KEY_TOKEN)));
			gridItems.setYear(c.getString(c.getColumnIndex(KEY_YEAR)));
			gridItems
					.setIntro(c.getString(c.getColumnIndex(KEY_INTRO)));
			// Copies the locked column, which the currently-watching reader does not have.
			gridItems
			.setLocked(c.getString(c.getColumnIndex(KEY_LOCKED)));
			

			sliderList.add(gridItems);

		}
	} finally {
		c.close();
	}

	return sliderList;
}

/**
 * Runs the same query and mapping as getSliderData; the type argument alone decides which
 * section's rows are returned.
 */
public ArrayList<GridItems> getRecommendedData(String user_id, String type) {
	GridItems gridItems;
	Gson gson;
	Type listType;
	ArrayList<GridItems> recommendedList = new ArrayList<GridItems>();
	SQLiteDatabase db = this.getWritableDatabase();
	Cursor c = db.rawQuery("SELECT * FROM "
			+ TABLE_SYNC_DATA
			+ " WHERE " + KEY_USER_ID + "= ? AND " + KEY_TYPE + "= ?" ,new String[]{user_id, type});
	try {

		while (c.moveToNext()) {
			gridItems = new GridItems();
			gridItems.setTitle(c.getString(c.getColumnIndex(KEY_TITLE)));
			gridItems.setId(c.getString(c.getColumnIndex(KEY_CONTENT_ID)));
			gridItems.setCast(c.getString(c.getColumnIndex(KEY_CAST)));
			String categories = c.getString(c
					.getColumnIndex(KEY_CATEGORY_LIST));
			
			gson = new Gson();
			listType = new TypeToken<ArrayList<CategoryIds>>() {
			}.getType();
			ArrayList<CategoryIds> catIds = gson.fromJson(categories,
					listType);
			gridItems.setCategoryIds(catIds);

			gridItems.setThumnbnail(c.getString(c
					.getColumnIndex(KEY_THUMBNAIL)));
			gridItems.setDescription(c.getString(c
					.getColumnIndex(KEY_DESCRIPTION)));
			gridItems.setDirector(c.getString(c
					.getColumnIndex(KEY_DIRECTOR)));
			gridItems.setEpisode(c.getString(c.getColumnIndex(KEY_EPISODE)));
			gridItems.setEpisodetitle(c.getString(c
					.getColumnIndex(KEY_EPISODE_TITLE)));
			gridItems.setHasTrailer(c.getString(c
					.getColumnIndex(KEY_TRAILER)));
			gridItems
					.setImage_url(c.getString(c.getColumnIndex(KEY_IMAGE)));
			gridItems.setRated(c.getString(c.getColumnIndex(KEY_RATED)));
			gridItems.setRating(c.getString(c.getColumnIndex(KEY_RATING)));
			gridItems
					.setSeason(c.getString(c.getColumnIndex(KEY_SEASON)));
			gridItems.setSub_time(c.getString(c
					.getColumnIndex(KEY_SUB_TIME)));
			gridItems.setTime(c.getString(c.getColumnIndex(KEY_TIME)));
			gridItems.setTokens(c.getString(c.getColumnIndex(KEY_TOKEN)));
			gridItems.setYear(c.getString(c.getColumnIndex(KEY_YEAR)));
			gridItems
					.setIntro(c.getString(c.getColumnIndex(KEY_INTRO)));
			gridItems
			.setLocked(c.getString(c.getColumnIndex(KEY_LOCKED)));

			recommendedList.add(gridItems);

		}
	} finally {
		c.close();
	}

	return recommendedList;
}

/**
 * Identical to getSliderData apart from the list name; passing the genre type written by syncGenre
 * returns those rows.
 */
public ArrayList<GridItems> getGenre(String user_id, String type) {
	GridItems gridItems;
	Gson gson;
	Type listType;
	ArrayList<GridItems> genreList = new ArrayList<GridItems>();
	SQLiteDatabase db = this.getWritableDatabase();
	Cursor c = db.rawQuery("SELECT * FROM "
			+ TABLE_SYNC_DATA
			+ " WHERE " + KEY_USER_ID + "= ? AND " + KEY_TYPE + "= ?" ,new String[]{user_id, type});
	try {

		while (c.moveToNext()) {
			gridItems = new GridItems();
			gridItems.setTitle(c.getString(c.getColumnIndex(KEY_TITLE)));
			gridItems.setId(c.getString(c.getColumnIndex(KEY_CONTENT_ID)));
			gridItems.setCast(c.getString(c.getColumnIndex(KEY_CAST)));
			String categories = c.getString(c
					.getColumnIndex(KEY_CATEGORY_LIST));
			
			gson = new Gson();
			listType = new TypeToken<ArrayList<CategoryIds>>() {
			}.getType();
			ArrayList<CategoryIds> catIds = gson.fromJson(categories,
					listType);
			gridItems.setCategoryIds(catIds);

			gridItems.setThumnbnail(c.getString(c
					.getColumnIndex(KEY_THUMBNAIL)));
			gridItems.setDescription(c.getString(c
					.getColumnIndex(KEY_DESCRIPTION)));
			gridItems.setDirector(c.getString(c
					.getColumnIndex(KEY_DIRECTOR)));
			gridItems.setEpisode(c.getString(c.getColumnIndex(KEY_EPISODE)));
			gridItems.setEpisodetitle(c.getString(c
					.getColumnIndex(KEY_EPISODE_TITLE)));
			gridItems.setHasTrailer(c.getString(c
					.getColumnIndex(KEY_TRAILER)));
			gridItems
					.setImage_url(c.getString(c.getColumnIndex(KEY_IMAGE)));
			gridItems.setRated(c.getString(c.getColumnIndex(KEY_RATED)));
			gridItems.setRating(c.getString(c.getColumnIndex(KEY_RATING)));
			gridItems
					.setSeason(c.getString(c.getColumnIndex(KEY_SEASON)));
			gridItems.setSub_time(c.getString(c
					.getColumnIndex(KEY_SUB_TIME)));
			gridItems.setTime(c.getString(c.getColumnIndex(KEY_TIME)));
			gridItems.setTokens(c.getString(c.getColumnIndex(KEY_TOKEN)));
			gridItems.setYear(c.getString(c.getColumnIndex(KEY_YEAR)));
			gridItems
					.setIntro(c.getString(c.getColumnIndex(KEY_INTRO)));
			gridItems
			.setLocked(c.getString(c.getColumnIndex(KEY_LOCKED)));

			genreList.add(gridItems);

		}
	} finally {
		c.close();
	}

	return genreList;
}

/**
 * Identical to getSliderData apart from the list name; for example, calling it with the slider
 * type returns the slider rows.
 */
public ArrayList<GridItems> getMostViewed(String user_id, String type) {
	GridItems gridItems;
	Gson gson;
	Type listType;
	ArrayList<GridItems> mostViewedList = new ArrayList<GridItems>();
	SQLiteDatabase db = this.getWritableDatabase();
	Cursor c = db.rawQuery("SELECT * FROM "
			+ TABLE_SYNC_DATA
			+ " WHERE " + KEY_USER_ID + "= ? AND " + KEY_TYPE + "= ?" ,new String[]{user_id, type});
	try {

		while (c.moveToNext()) {
			gridItems = new GridItems();
			gridItems.setTitle(c.getString(c.getColumnIndex(KEY_TITLE)));
			gridItems.setId(c.getString(c.getColumnIndex(KEY_CONTENT_ID)));
			gridItems.setCast(c.getString(c.getColumnIndex(KEY_CAST)));
			String categories = c.getString(c
					.getColumnIndex(KEY_CATEGORY_LIST));
			
			gson = new Gson();
			listType = new TypeToken<ArrayList<CategoryIds>>() {
			}.getType();
			ArrayList<CategoryIds> catIds = gson.fromJson(categories,
					listType);
			gridItems.setCategoryIds(catIds);

			gridItems.setThumnbnail(c.getString(c
					.getColumnIndex(KEY_THUMBNAIL)));
			gridItems.setDescription(c.getString(c
					.getColumnIndex(KEY_DESCRIPTION)));
			gridItems.setDirector(c.getString(c
					.getColumnIndex(KEY_DIRECTOR)));
			gridItems.setEpisode(c.getString(c.getColumnIndex(KEY_EPISODE)));
			gridItems.setEpisodetitle(c.getString(c
					.getColumnIndex(KEY_EPISODE_TITLE)));
			gridItems.setHasTrailer(c.getString(c
					.getColumnIndex(KEY_TRAILER)));
			gridItems
					.setImage_url(c.getString(c.getColumnIndex(KEY_IMAGE)));
			gridItems.setRated(c.getString(c.getColumnIndex(KEY_RATED)));
			gridItems.setRating(c.getString(c.getColumnIndex(KEY_RATING)));
			gridItems
					.setSeason(c.getString(c.getColumnIndex(KEY_SEASON)));
			gridItems.setSub_time(c.getString(c
					.getColumnIndex(KEY_SUB_TIME)));
			gridItems.setTime(c.getString(c.getColumnIndex(KEY_TIME)));
			gridItems.setTokens(c.getString(c.getColumnIndex(KEY_TOKEN)));
			gridItems.setYear(c.getString(c.getColumnIndex(KEY_YEAR)));
			gridItems
					.setIntro(c.getString(c.getColumnIndex(KEY_INTRO)));
			gridItems
			.setLocked(c.getString(c.getColumnIndex(KEY_LOCKED)));

			mostViewedList.add(gridItems);

		}
	} finally {
		c.close();
	}

	return mostViewedList;
}

/**
 * Returns how many sync rows exist for this user and type, giving 0 when nothing has been stored
 * for that section yet.
 */
public int checkData(String user_id, String type ) {
	SQLiteDatabase db = this.getWritableDatabase();
	Cursor c = db.rawQuery("SELECT * "
			+ " FROM " + TABLE_SYNC_DATA + " WHERE " + KEY_USER_ID + "= ? AND " + KEY_TYPE + "=?" ,new String[]{user_id, type});

	Log.e("count", ""+c.getCount());
	try {
		// getCount is evaluated before the finally block runs, so the number returned is taken
		// before the cursor is closed.
		return c.getCount();
	} finally {
		c.close();
	}
}

}
