/*
 * A drawn dot's position in view pixels, as DrawingView records it.
 */
package app.db;

public class NotePoint {

   public float pointX;
   public float pointY;

   public NotePoint(float x, float y) {
      pointX = x;
      pointY = y;
   }
}
