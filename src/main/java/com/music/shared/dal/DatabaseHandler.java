/*
 * Opens the app's SQLite file through one shared helper and builds or migrates its schema. The
 * first getInstance call stamps an unversioned legacy file with version 105 before the helper
 * opens it, so SQLiteOpenHelper sends that file through onUpgrade rather than onCreate. onCreate
 * runs a SQL script that readAssetText loads and executeBatch splits. onUpgrade applies cumulative
 * version steps chosen by package name. The public static schemaUpdate flag is raised by some
 * upgrade steps.
 */
package com.music.shared.dal;

import android.content.Context;
import android.content.res.AssetManager;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.music.shared.ApplicationContextFactory;
import com.music.shared.auxilliary.Utils;
import com.music.shared.ioc.Factory;
import com.music.shared.logging.ILogger;
import com.music.shared.logging.ILoggerFactory;
import com.music.shared.settings.IPhoneSettings;
import com.music.shared.settings.IUserSettings;

import org.apache.commons.io.FileUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class DatabaseHandler extends SQLiteOpenHelper {
	/**
	 * Collaborators are resolved from Factory once, when the class loads, so they must be
	 * registered before DatabaseHandler is first touched.
	 */
	static ILogger _logger = Factory.get(ILoggerFactory.class).createLogger(DatabaseHandler.class);
	protected static IUserSettings settings = Factory.get(IUserSettings.class);
	protected static IPhoneSettings phoneSettings = Factory.get(IPhoneSettings.class);
	protected static IUtilitiesDal utilitiesDal = Factory.get(IUtilitiesDal.class);

	public static final String DB_NAME = "fendavex_db";
	/**
	 * The target schema version arrives as text; a non-numeric value makes parseInt throw during
	 * class initialization.
	 */
	static final int DB_VERSION = Integer.parseInt(phoneSettings.getDatabaseVersion());
	/**
	 * Set true by the steps below 106 and below 180 when they finish without error; nothing here
	 * resets it.
	 */
	public static boolean schemaUpdate = false;
	private static DatabaseHandler sInstance;
	private Context context;
	
	/**
	 * Works on the file directly, before the helper exists, so its version stamp is what
	 * SQLiteOpenHelper later compares with DB_VERSION. Failures are printed and swallowed.
	 */
	private static void migrateLegacyDatabase(final Context context) {
		SQLiteDatabase db = null;
		try {
			if (context.getFileStreamPath("userdata.db3").exists()) {
				db = SQLiteDatabase.openDatabase(context.getFileStreamPath("userdata.db3").getAbsolutePath(), null, SQLiteDatabase.OPEN_READWRITE);
				// an unversioned existing database is stamped as version 105 and the image cache is cleared
				if (db != null && db.getVersion() == 0 && DB_VERSION >= 100) {
					db.setVersion(105);
					// The image cache is deleted on a separate thread, so getInstance does not
					// wait for the file deletion.
					new Thread(new Runnable(){
						@Override
						public void run() {
							clearImageCache(context);
						}

					}).start();
				}
			}
		} catch(Exception e) {
			e.printStackTrace();
		} finally {
			// Runs on success and on failure, so no handle to the file is left open.
			if (db != null && db.isOpen())
				db.close();
		}
	}

	private static void clearImageCache(Context context) {
		try {
			// getExternalCacheDir can return null when external storage is unavailable; the
			// resulting exception is caught below.
			File dir = new File(context.getExternalCacheDir().getAbsolutePath() + "/images");
			if (dir.exists()) {
				FileUtils.deleteDirectory(dir);
			}
		} catch(Exception e) {
			e.printStackTrace();
		}
	}

	 /**
	  * Only the first call migrates and constructs; later calls return the same instance and
	  * ignore ctx. The helper keeps the application context, not the caller's context.
	  */
	 public static DatabaseHandler getInstance(Context ctx) {
		if (sInstance == null) {
			migrateLegacyDatabase(ctx.getApplicationContext());
			sInstance = new DatabaseHandler(ctx.getApplicationContext());
		}
		return sInstance;
	}

	private DatabaseHandler(Context context) {
		// The database name is an absolute path, so the helper opens userdata.db3 in the files
		// directory, the same file migrateLegacyDatabase stamped, not a file called DB_NAME.
		super(context, context.getFileStreamPath("userdata.db3").getAbsolutePath(), null, DB_VERSION);
		Log.d("Melodia", "DB_VERSION:" + DB_VERSION);
		this.context = context;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		Log.d("Melodia", "onCreate:");
		// SQLiteOpenHelper calls this only for a file with version 0; readAssetText returns null
		// if update1.txt cannot be read.
		executeBatch(db, readAssetText("update1.txt"));
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Log.d("Melodia", "onUpgrade");
		// When newVersion does not exceed oldVersion nothing runs, not even setVersion.
		if(newVersion>oldVersion){
		Log.d("Melodia", "newVersion > oldVersion");
		_logger.error("DEBUG INFO: ENTERED OnUpgrade DATABASE old is: "+oldVersion+ " new is : "+newVersion);
		// Steps are cumulative: each runs when oldVersion is below its threshold. For example,
		// oldVersion 177 runs the 178, 179, 180 and 231 steps in order. This group runs only for
		// packages whose name contains com.fendavex.music.
		if (context.getPackageName().contains("com.fendavex.music")) {
			// Each step's statements share one try, so the first failing statement skips the rest
			// of that step, but the error is only printed and later steps still run.
			if (oldVersion < 106) {
				try {
					db.execSQL("ALTER TABLE playlists ADD COLUMN isfanned INTEGER DEFAULT 0;");
					db.execSQL("ALTER TABLE playlists ADD COLUMN isrecommended INTEGER DEFAULT 0;");
					db.execSQL("ALTER TABLE playlists ADD COLUMN ismetadataoffline INTEGER DEFAULT 0;");
					db.execSQL("ALTER TABLE playlists ADD COLUMN fanscount INTEGER DEFAULT 0;");
					db.execSQL("ALTER TABLE playlists ADD COLUMN photourl VARCHAR;");
					db.execSQL("ALTER TABLE albums ADD COLUMN releasedate INTEGER;");
					db.execSQL("ALTER TABLE downloadinfo ADD COLUMN ismp3 INTEGER DEFAULT 0;");
					schemaUpdate = true;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// With create table if not exists, an existing bufferstateinfo table is left unchanged
			// and the step can run again without error.
			if (oldVersion < 160) {
				try {
					String v160 ="create table if not exists bufferstateinfo(userid guid, trackid int, downloadurl varchar, networktype varchar, connectiontype varchar," +
							" preparestarttime varchar, preparedtime varchar, buffercompletetime varchar, issent int, isoffline int, ispreload int, primary key(userid,trackid));";
					db.execSQL(v160);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			if (oldVersion < 176) {
				try {
					_logger.error("Creating table genres");
					String v176 = "create table if not exists genres (userid guid, genreid int, name varchar, tagtype int, imageurl varchar," +
							" iconurl varchar, description varchar, innew int, intop int, primary key(userid, genreid));";
					db.execSQL(v176);
					db.execSQL("ALTER TABLE albums ADD COLUMN isexplicit INTEGER;");
					db.execSQL("ALTER TABLE albums ADD COLUMN genres VARCHAR;");
					db.execSQL("ALTER TABLE tracks ADD COLUMN isexplicit INTEGER;");
					db.execSQL("ALTER TABLE tracks ADD COLUMN genres VARCHAR;");
					db.execSQL("ALTER TABLE artists ADD COLUMN genres VARCHAR;");
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			if (oldVersion < 177) {
				try {
					db.execSQL("create table if not exists playlistdownload (downloadid guid primary key, playlistid guid, name varchar, playback int, playlistitems int, offlineitems int," +
							" downloadstart timestamp, downloadend timestamp, bitrate varchar, duration int, downloadedbytes int, connection varchar, sent int);");
					db.execSQL("ALTER TABLE downloadinfo ADD COLUMN downloadid GUID;");
					db.execSQL("ALTER TABLE downloadinfo ADD COLUMN downloadend TIMESTAMP;");
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			if (oldVersion < 178) {
				try {
					db.execSQL("ALTER TABLE tracks ADD COLUMN likemark INTEGER;");
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			if (oldVersion < 179) {
				try {
					db.execSQL("ALTER TABLE tracks ADD COLUMN radiopostition INTEGER;");
					db.execSQL("ALTER TABLE queue ADD COLUMN isradio INTEGER;");
					db.execSQL("ALTER TABLE queue ADD COLUMN radioid VARCHAR;");
					db.execSQL("ALTER TABLE queue ADD COLUMN lastradioposition INTEGER;");
					db.execSQL("ALTER TABLE queue ADD COLUMN radioname VARCHAR;");
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// Re-creates, with if not exists, the tables of the steps below 176 and 177, and
			// re-adds their columns and those of steps 178 and 179 through addColumn. A file on
			// which those steps stopped part way is completed here, and columns already present
			// are skipped.
			if (oldVersion < 180) {
				try {
					String v176 = "create table if not exists playlistdownload (downloadid guid primary key, playlistid guid, name varchar, playback int, playlistitems int, offlineitems int," +
							" downloadstart timestamp, downloadend timestamp, bitrate varchar,duration int, downloadedbytes int, connection varchar, sent int);";
					db.execSQL(v176);
					// The events and popups tables are created first in this step.
					String events = "create table if not exists events (event varchar primary key, sent int);";
					db.execSQL(events);
					String popups = "create table if not exists popups (popupname varchar primary key,initialPeriod int,periodicity int, maxTimes int,countTimes int, priority  int,lastDate long,isMet int);";
					db.execSQL(popups);
					String genres = "create table if not exists genres (userid guid, genreid int, name varchar, tagtype int, imageurl varchar," +
							" iconurl varchar, description varchar, innew int, intop int, primary key(userid, genreid));";
					db.execSQL(genres);
					String playlistdownloads = "create table if not exists playlistdownload (downloadid guid primary key, playlistid guid, name varchar, playback int, playlistitems int, offlineitems int," +
							" downloadstart timestamp, downloadend timestamp, bitrate varchar, duration int, downloadedbytes int, connection varchar, sent int);";
					db.execSQL(playlistdownloads);

					// addColumn rethrows any error other than a duplicate column; that error lands
					// in this step's catch and skips the remaining columns.
					addColumn(db, "ALTER TABLE tracks ADD COLUMN radioposition INTEGER;");
					addColumn(db, "ALTER TABLE queue ADD COLUMN isradio INTEGER;");
					addColumn(db, "ALTER TABLE queue ADD COLUMN radioid VARCHAR;");
					addColumn(db, "ALTER TABLE queue ADD COLUMN lastradioposition INTEGER;");
					addColumn(db, "ALTER TABLE queue ADD COLUMN radioname VARCHAR;");

					addColumn(db, "ALTER TABLE tracks ADD COLUMN likemark INTEGER;");

					addColumn(db, "ALTER TABLE downloadinfo ADD COLUMN downloadid GUID;");
					addColumn(db, "ALTER TABLE downloadinfo ADD COLUMN downloadend TIMESTAMP;");

					addColumn(db, "ALTER TABLE albums ADD COLUMN isexplicit INTEGER;");
					addColumn(db, "ALTER TABLE albums ADD COLUMN genres VARCHAR;");
					addColumn(db, "ALTER TABLE tracks ADD COLUMN isexplicit INTEGER;");
					addColumn(db, "ALTER TABLE tracks ADD COLUMN genres VARCHAR;");
					addColumn(db, "ALTER TABLE artists ADD COLUMN genres VARCHAR;");

					schemaUpdate = true;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// Uses plain execSQL, so if any of these columns already exists the step stops there
			// and the statements after it are skipped.
			if (oldVersion < 231) {
				Log.d("Melodia", "old version:" + oldVersion);
				try {
					db.execSQL("create table if not exists fanofflineactions (itemid int,  itemtype varchar , status int, dateupdated timestamp DEFAULT  CURRENT_TIMESTAMP,primary key(itemid,itemtype));");
					db.execSQL("ALTER TABLE queue ADD COLUMN isplaylist INTEGER;");
					db.execSQL("ALTER TABLE queue ADD COLUMN playlistid GUID;");
					db.execSQL("ALTER TABLE queue ADD COLUMN playlistname VARCHAR;");
					db.execSQL("ALTER TABLE queue ADD COLUMN ownerid GUID;");
					db.execSQL("ALTER TABLE queue ADD COLUMN ownernickname VARCHAR;");
					db.execSQL("ALTER TABLE queue ADD COLUMN playlistduration INTEGER;");
					db.execSQL("ALTER TABLE tracks ADD COLUMN stationid VARCHAR;");
					db.execSQL("ALTER TABLE tracks ADD COLUMN stationurl VARCHAR;");
				} catch (Exception e) {
					Log.d("Melodia", e.toString());
					e.printStackTrace();
				}
			}
		}

		// Runs for package names containing musicplus, independently of the group above; a name
		// matching both runs both.
		if (context.getPackageName().contains("musicplus") && oldVersion < 122) {
			try {
				db.execSQL("ALTER TABLE genres ADD COLUMN innew INTEGER;");
				db.execSQL("ALTER TABLE genres ADD COLUMN intop INTEGER;");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// Storing newVersion means the next open with the same DB_VERSION does not call onUpgrade
		// again, even if some steps failed.
		db.setVersion(newVersion);
		}
	}

	/**
	 * Runs an ADD COLUMN statement, treating a column that already exists as done.
	 */
	private static void addColumn(SQLiteDatabase db, String sql) {
		try {
			db.execSQL(sql);
		} catch (SQLiteException e) {
			// Only a SQLiteException whose message contains "duplicate column name" is swallowed;
			// one with a null message, or any other message, is rethrown.
			if (e.getMessage() == null || !e.getMessage().contains("duplicate column name")) {
				throw e;
			}
		}
	}

	/**
	 * Splitting is purely textual on every ';', so the batch must not contain a semicolon inside a
	 * literal or a trigger body. Blank pieces are dropped, and the rest are trimmed before they
	 * run.
	 */
	public static void executeBatch(SQLiteDatabase db, String batch){
		try {
			final String[] splits = batch.split(";");
			final List<String> filtered = new ArrayList<String>();
			for (final String item : splits) {
				if (!Utils.isNullOrBlank(item)) {
					filtered.add(item);
				}
			}
			final String[] commands = filtered.toArray(new String[filtered.size()]);
			for (final String item : commands) {
				final String trm = item.trim();
				if (!Utils.isNullOrEmpty(trm)) {
					_logger.debug(trm);
					db.execSQL(trm);
				}
			}
		}
		catch (final SQLiteException ex) {
			_logger.error("exec batch", ex);
		}
	}

	/**
	 * Reads the whole asset into a string with the platform default charset, using the application
	 * context from ApplicationContextFactory. Returns null on IOException.
	 */
	public static String readAssetText(String file_name){
		AssetManager cmngr = Factory.get(ApplicationContextFactory.class).appContext.getAssets();
		try {
			InputStream is = cmngr.open(file_name);
			InputStreamReader isr = new InputStreamReader(is);
			StringBuilder sb = new StringBuilder();
			// Copies in 2048-character chunks until read returns -1 at the end of the stream.
			char[] buf = new char[2048];
			int len = 0;
			while((len = isr.read(buf)) != -1) {
				sb.append(buf, 0, len);
			}
			isr.close();
			return sb.toString();
		}
		catch (IOException ex) {
			_logger.error("file not found", ex);
		}
		return null;
	}

}
