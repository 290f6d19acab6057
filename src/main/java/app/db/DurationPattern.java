/*
 * Holds one stored duration pattern and turns its string into note symbols, one per character,
 * through ScaleTable.parseDuration.
 */
package app.db;

import java.util.ArrayList;

public class DurationPattern {

   public String title;
   public int type;
   public String patternList;
   public ArrayList<Integer> notes;

   public long rowId;

   public DurationPattern() {}

   public DurationPattern(String patternList) {
      this.patternList = patternList;
   }

   /**
    * Parsed once and cached in notes; characters that parse outside 1 to 42, the range
    * Melody.durationOf handles, are dropped. An empty string returns null on the first call, while
    * notes is already an empty list that later calls return.
    */
   public ArrayList<Integer> parseNotes() {
      if (notes == null) {
         notes = new ArrayList<>();

         String list = patternList;

         int length = list.length();
         if (length == 0) {
            return null;
         }

         for (int s = 0; s < length; s++) {         
            int note = ScaleTable.parseDuration(list.substring(s, s + 1));
            if (1 <= note && note <= 42) {
               notes.add(Integer.valueOf(note));
            }
         }
      }
      return notes;
   }
}
