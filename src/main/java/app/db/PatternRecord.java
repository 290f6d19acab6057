/*
 * One duration_pattern row, including its rowid and timestamp, as readRecord fills it.
 */
package app.db;

public class PatternRecord {
   public String title;
   public int type;

   public long timestamp;

   public long rowId;

   public String patternList;
}
