package app.db;

/**
 * A staff line's pitch and its y position in view pixels; StaffView lists them and Melody keeps
 * that list.
 */
public class NoteEvent {

   public int pitch;
   public float lineY;

   public NoteEvent(int pitch, float lineY) {
      this.pitch = pitch;
      this.lineY = lineY;
   }
}
