package app.db;

/**
 * Pairs an index with a float duration; Melody keeps a list of these.
 */
public class NoteEvent {

   public int index;
   public float duration;

   public NoteEvent(int index, float duration) {
      this.index = index;
      this.duration = duration;
   }
}
