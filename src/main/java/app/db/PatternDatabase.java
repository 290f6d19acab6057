/*
 * Opens the SQLite file "ml.db" at schema version 2 with a melody_line and a duration_pattern
 * table, and reads and writes duration patterns. getInstance makes one shared helper and stores
 * its writable database in a static field that findPattern and insertPattern use, so it must be
 * called before them. toContentValues turns a DurationPattern into a row for insert, and
 * readRecord copies a cursor row into a PatternRecord.
 */
package app.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class PatternDatabase extends SQLiteOpenHelper {

   /**
    * Shared across callers; set once by getInstance.
    */
   public static PatternDatabase instance = null;
   public static SQLiteDatabase database = null;

   /**
    * The implicit rowid is listed by name because "*" does not return it.
    */
   public static final String[] columns = new String[] {"rowid", "*"};

   /**
    * True only after onUpgrade migrated a version 1 database during this helper's life.
    */
   public boolean upgraded = false;

   public static final PatternDatabase getInstance(Context context) {
      if (instance == null) {
         instance = new PatternDatabase(context);

         try {
            database = instance.getWritableDatabase();
         } catch (SQLiteException e) {
            Log.e("", e.toString());
         }
      }
      return instance;
   }

   public PatternDatabase(Context context) {
      // Databases created at version 1 reach onUpgrade with oldVersion 1 the first time they are
      // opened.
      super(context, "ml.db", null, 2);
   }

   @Override
   public void onCreate(SQLiteDatabase database) {
      database.execSQL(
         "CREATE TABLE melody_line (title text, clef integer not null, key integer not null, bpm integer not null, instrument integer not null" +
                                   ", location integer not null, melody_datas text not null, convert_v1 integer not null, timestamp integer not null)");
      database.execSQL("CREATE TABLE duration_pattern (title text, type integer not null, pattern_list text not null" +
                                                    ", pattern_list_v1_backup, timestamp integer not null)");
   }

   @Override
   public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
      if (oldVersion < 2) {
         upgraded = true;
         database.execSQL("ALTER TABLE duration_pattern ADD COLUMN pattern_list_v1_backup text");
         // Existing melody rows get convert_v1 = 1, marking them as saved in the version 1 layout.
         database.execSQL("ALTER TABLE melody_line ADD COLUMN convert_v1 integer default 1");
      }
   }

   public final ContentValues toContentValues(DurationPattern pattern) {
      ContentValues values = new ContentValues();

      String title = pattern.title;
      // A null title is left out, so the column stays NULL on insert.
      if (title != null) {
         values.put("title", title);
      }

      values.put("type", Integer.valueOf(pattern.type));
      values.put("pattern_list", pattern.patternList);
      // The timestamp is the time this row is built, not when the pattern was made.
      values.put("timestamp", Long.valueOf(System.currentTimeMillis()));

      return values;
   }

   public PatternRecord readRecord(int position, Cursor cursor) {
      PatternRecord record = null;
      // Returns null when position is outside the cursor; the cursor must include rowid and the
      // other read columns, as a query with columns does.
      if (cursor.moveToPosition(position)) {
         int rowIdIndex = cursor.getColumnIndex("rowid");
         int titleIndex = cursor.getColumnIndex("title");
         int patternIndex = cursor.getColumnIndex("pattern_list");
         int typeIndex = cursor.getColumnIndex("type");
         int timestampIndex = cursor.getColumnIndex("timestamp");

         record = new PatternRecord();

         record.rowId = cursor.getLong(rowIdIndex);
         record.title = cursor.getString(titleIndex);
         record.patternList = cursor.getString(patternIndex);
         record.type = cursor.getInt(typeIndex);
         record.timestamp = cursor.getLong(timestampIndex);
      }
      return record;
   }

   public DurationPattern findPattern(long rowId) {
      DurationPattern pattern = null;

      Cursor cursor = database.query("duration_pattern", columns, "rowid = ?", new String[] {String.valueOf(rowId)}, null, null, null);

      if (cursor.moveToFirst()) {

         int titleIndex = cursor.getColumnIndex("title");
         int typeIndex = cursor.getColumnIndex("type");
         int listIndex = cursor.getColumnIndex("pattern_list");

         String title = cursor.getString(titleIndex);
         int type = cursor.getInt(typeIndex);
         String list = cursor.getString(listIndex);

         // An empty pattern string gives null, just as a missing row does; the cursor is closed in
         // both cases.
         if (list.length() > 0) {
            pattern = new DurationPattern(list);
            pattern.rowId = rowId;
            pattern.title = title;
            pattern.type = type;
         }
      }
      cursor.close();

      return pattern;
   }

   public long insertPattern(DurationPattern pattern) {
      ContentValues values = toContentValues(pattern);

      long rowId = database.insert("duration_pattern", null, values);
      // insert returns -1 on failure, so the pattern only takes the new id on success.
      if (rowId > 0) {
         pattern.rowId = rowId;
      }
      return rowId;                    
   }
}
