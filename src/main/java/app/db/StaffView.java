/*
 * Draws a musical staff on an Android View: five white staff lines around the vertical centre, six
 * faint guide lines above and below them, a clef bitmap and the key-signature accidentals. It also
 * builds a list of NoteEvent entries that pair each scale value with a Y position. The first
 * onDraw, when viewWidth or viewHeight is still zero, measures the view, derives the line spacing
 * from its height, scales the bitmaps and calls updateLinePositions. Every later onDraw reuses
 * those values. Changes to clefType or keySignature after that first draw are only reflected in
 * the list if updateLinePositions is called again.
 */
package app.db;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

import com.midador.melodyline.R;

import java.util.ArrayList;

/**
 * ViewConstructor is suppressed because the only constructor takes clef and key arguments, so this
 * view can only be created from code.
 */
@SuppressLint("ViewConstructor")
public class StaffView extends View {
    /**
     * Rebuilt by updateLinePositions with up to 33 entries, ordered from the lowest Y-position
     * value at the bottom upward in half-gap steps.
     */
    public ArrayList<NoteEvent> lineYposList = new ArrayList<>();
    /**
     * Stay zero until the first onDraw, and that zero check is what triggers the one-time layout.
     */
    public float viewWidth, viewHeight;
    /**
     * 0 selects the G clef bitmap; any other value draws the F clef, but only 1 shifts the key
     * signature and uses the F clef pitch table.
     */
    public int clefType;
    /**
     * Positive values count sharps and negative values count flats, from 1 to 7 either way; 0 or
     * any value outside that range draws no accidentals.
     */
    public int keySignature;
    public float staffCenterY;
    public int extraNotes;
    public Paint linePaint = new Paint(), bitmapPaint = new Paint();
    public Bitmap gClefBitmap, fClefBitmap, sharpBitmap, flatBitmap;
    /**
     * Static, so these spacings are shared by every StaffView, and each view's first onDraw
     * overwrites them with its own height.
     */
    public static float lineGap, halfGap, quarterGap;
    /**
     * accidentalWidth comes from the sharp bitmap and is also used to space flats; sharpHalfHeight
     * and flatBaseline are integer-divided pixel offsets.
     */
    public float accidentalWidth, sharpHalfHeight, flatBaseline;

    /**
     * Only stores the clef and key; sizes, bitmaps and positions wait for the first onDraw, when
     * the measured size is known.
     */
    public StaffView(Context context, int clefType, int keySignature) {
        super(context);
        this.clefType = clefType;
        this.keySignature = keySignature;
    }

    @Override
    public void onDraw(Canvas canvas) {
        // Both measured dimensions are needed, so layout is retried on each draw until neither is
        // zero.
        if(viewWidth == 0 || viewHeight == 0) {
            viewWidth = getMeasuredWidth();
            viewHeight = getMeasuredHeight();
            staffCenterY = viewHeight/2;
            // 16 gaps cover the height, so 8 gaps lie above and below the centre line; for
            // example, a height of 320 gives lineGap 20, halfGap 10 and quarterGap 5.
            lineGap = viewHeight / 16;
            halfGap = lineGap/2;
            quarterGap = halfGap/2;
            // Must run after lineGap and halfGap are set, because the positions it computes are
            // derived from them.
            updateLinePositions();
            // The bitmap sizes below are pixel sizes for a lineGap of 20; with a height of 320,
            // scale is 1 and the G clef becomes 50 by 146. The (int) casts truncate.
            float scale = lineGap/20;
            linePaint.setColor(Color.WHITE);
            linePaint.setStrokeWidth(1);
            Bitmap gClef = BitmapFactory.decodeResource(getResources(), R.drawable.gclef);
            gClefBitmap = Bitmap.createScaledBitmap(gClef, (int)(50 * scale), (int)(146 * scale), true);
            Bitmap fClef = BitmapFactory.decodeResource(getResources(), R.drawable.bclef);
            fClefBitmap = Bitmap.createScaledBitmap(fClef, (int)(54 * scale), (int)(80 * scale), true);
            Bitmap sharp = BitmapFactory.decodeResource(getResources(), R.drawable.sharp);
            sharpBitmap = Bitmap.createScaledBitmap(sharp, (int)(22 * scale), (int)(61 * scale), true);
            sharpHalfHeight = sharpBitmap.getHeight() / 2;
            accidentalWidth = sharpBitmap.getWidth();
            Bitmap flat = BitmapFactory.decodeResource(getResources(), R.drawable.flat);
            flatBitmap = Bitmap.createScaledBitmap(flat, (int)(20 * scale), (int)(45 * scale), true);
            // Integer arithmetic; for example, a 45-pixel flat gives 45*3/4 = 33, the point lined
            // up with the target line or space.
            flatBaseline = flatBitmap.getHeight() * 3 / 4;
        }
        // For i of 0 to 1 the lines at one and two gaps above centre are white staff lines; i from
        // 2 to 6 draws translucent guides up to seven gaps above.
        for (int i = 0; i < 7; i++) {
            if(i < 2) linePaint.setColor(Color.WHITE);
            else linePaint.setColor(0x40000000);
            float y = viewHeight/2 - (i * lineGap + lineGap);
            canvas.drawLine(0, y, viewWidth - 1, y, linePaint);
        }
        linePaint.setColor(Color.WHITE);
        // The centre line is the middle staff line; keySigY and the middle-pitch Y in
        // updateLinePositions both use it.
        canvas.drawLine(0, viewHeight/2, viewWidth - 1, viewHeight/2, linePaint);
        for (int i = 0; i < 7; i++) {
            if(i < 2) linePaint.setColor(Color.WHITE);
            else linePaint.setColor(0x40000000);
            // Mirrors the upper loop, giving lines from one to seven gaps below centre.
            float y = (viewHeight / 2 + lineGap) + (i * lineGap);
            canvas.drawLine(0, y, viewWidth - 1, y, linePaint);

        }
        Bitmap clefBitmap = clefType == 0 ? gClefBitmap : fClefBitmap;
        // Integer halving of the bitmap height centres the clef on the middle staff line.
        canvas.drawBitmap(clefBitmap, 0, viewHeight / 2 - clefBitmap.getHeight() /2, bitmapPaint);
        float keySigY = staffCenterY;
        int keySigX = gClefBitmap.getWidth();
        // In the F clef the accidentals sit one line gap lower, and they start after the F clef's
        // own width.
        if(clefType == 1) {
            keySigY += lineGap;
            keySigX = fClefBitmap.getWidth();
        }
        // Each accidental is placed relative to the middle staff line; the x position advances per symbol
        switch (keySignature) {
            case 1: // G major: F#
                // Sharps subtract sharpHalfHeight so the symbol's centre lands on the target; here
                // that is two gaps above the middle line, on the top staff line.
                canvas.drawBitmap(sharpBitmap, keySigX, keySigY - lineGap * 2 - sharpHalfHeight, bitmapPaint);
                break;
            case 2: // D major: F# C#
                canvas.drawBitmap(sharpBitmap, keySigX, keySigY - lineGap * 2 - sharpHalfHeight, bitmapPaint);
                keySigX += accidentalWidth;
                canvas.drawBitmap(sharpBitmap, keySigX, keySigY - halfGap - sharpHalfHeight, bitmapPaint);
                break;
            case 3: // A major: F# C# G#
                canvas.drawBitmap(sharpBitmap, keySigX, keySigY - lineGap * 2 - sharpHalfHeight, bitmapPaint);
                keySigX += accidentalWidth;
                canvas.drawBitmap(sharpBitmap, keySigX, keySigY - halfGap - sharpHalfHeight, bitmapPaint);
                keySigX += accidentalWidth;
                // Two and a half gaps above the middle line is the space just above the top staff
                // line.
                canvas.drawBitmap(sharpBitmap, keySigX, keySigY - lineGap * 2 - halfGap - sharpHalfHeight, bitmapPaint);
                break;
            case 4: // E major: F# C# G# D#
                canvas.drawBitmap(sharpBitmap, keySigX, keySigY - lineGap * 2 - sharpHalfHeight, bitmapPaint);
                keySigX += accidentalWidth;
                canvas.drawBitmap(sharpBitmap, keySigX, keySigY - halfGap - sharpHalfHeight, bitmapPaint);
                keySigX += accidentalWidth;
                canvas.drawBitmap(sharpBitmap, keySigX, keySigY - lineGap * 2 - halfGap - sharpHalfHeight, bitmapPaint);
                keySigX += accidentalWidth;
                canvas.drawBitmap(sharpBitmap, keySigX, keySigY - lineGap - sharpHalfHeight, bitmapPaint);
                break;
            case 5: // B major: F# C# G# D# A#
                canvas.drawBitmap(sharpBitmap, keySigX, keySigY - lineGap * 2 - sharpHalfHeight, bitmapPaint);
                keySigX += accidentalWidth;
                canvas.drawBitmap(sharpBitmap, keySigX, keySigY - halfGap - sharpHalfHeight, bitmapPaint);
                keySigX += accidentalWidth;
                canvas.drawBitmap(sharpBitmap, keySigX, keySigY - lineGap * 2 - halfGap - sharpHalfHeight, bitmapPaint);
                keySigX += accidentalWidth;
                canvas.drawBitmap(sharpBitmap, keySigX, keySigY - lineGap - sharpHalfHeight, bitmapPaint);
                keySigX += accidentalWidth;
                // A positive halfGap moves the symbol below the middle line, because Y grows
                // downward.
                canvas.drawBitmap(sharpBitmap, keySigX, halfGap + keySigY - sharpHalfHeight, bitmapPaint);
                break;
            case 6: // F# major: F# C# G# D# A# E#
                canvas.drawBitmap(sharpBitmap, keySigX, keySigY - lineGap * 2 - sharpHalfHeight, bitmapPaint);
                keySigX += accidentalWidth;
                canvas.drawBitmap(sharpBitmap, keySigX, keySigY - halfGap - sharpHalfHeight, bitmapPaint);
                keySigX += accidentalWidth;
                canvas.drawBitmap(sharpBitmap, keySigX, keySigY - lineGap * 2 - halfGap - sharpHalfHeight, bitmapPaint);
                keySigX += accidentalWidth;
                canvas.drawBitmap(sharpBitmap, keySigX, keySigY - lineGap - sharpHalfHeight, bitmapPaint);
                keySigX += accidentalWidth;
                canvas.drawBitmap(sharpBitmap, keySigX, halfGap + keySigY - sharpHalfHeight, bitmapPaint);
                keySigX += accidentalWidth;
                canvas.drawBitmap(sharpBitmap, keySigX, keySigY - lineGap - halfGap - sharpHalfHeight, bitmapPaint);
                break;
            case 7: // C# major: F# C# G# D# A# E# B#
                canvas.drawBitmap(sharpBitmap, keySigX, keySigY - lineGap * 2 - sharpHalfHeight, bitmapPaint);
                keySigX += accidentalWidth;
                canvas.drawBitmap(sharpBitmap, keySigX, keySigY - halfGap - sharpHalfHeight, bitmapPaint);
                keySigX += accidentalWidth;
                canvas.drawBitmap(sharpBitmap, keySigX, keySigY - lineGap * 2 - halfGap - sharpHalfHeight, bitmapPaint);
                keySigX += accidentalWidth;
                canvas.drawBitmap(sharpBitmap, keySigX, keySigY - lineGap - sharpHalfHeight, bitmapPaint);
                keySigX += accidentalWidth;
                canvas.drawBitmap(sharpBitmap, keySigX, halfGap + keySigY - sharpHalfHeight, bitmapPaint);
                keySigX += accidentalWidth;
                canvas.drawBitmap(sharpBitmap, keySigX, keySigY - lineGap - halfGap - sharpHalfHeight, bitmapPaint);
                keySigX += accidentalWidth;
                canvas.drawBitmap(sharpBitmap, keySigX, keySigY - sharpHalfHeight, bitmapPaint);
                break;
            case -1: // F major: Bb
                // Flats subtract flatBaseline instead of half the height, so the lower part of the
                // symbol sits on the middle line.
                canvas.drawBitmap(flatBitmap, keySigX, keySigY - flatBaseline, bitmapPaint);
                break;
            case -2: // Bb major: Bb Eb
                canvas.drawBitmap(flatBitmap, keySigX, keySigY - flatBaseline, bitmapPaint);
                keySigX += accidentalWidth;
                canvas.drawBitmap(flatBitmap, keySigX, keySigY - lineGap - halfGap - flatBaseline, bitmapPaint);
                break;
            case -3: // Eb major: Bb Eb Ab
                canvas.drawBitmap(flatBitmap, keySigX, keySigY - flatBaseline, bitmapPaint);
                keySigX += accidentalWidth;
                canvas.drawBitmap(flatBitmap, keySigX, keySigY - lineGap - halfGap - flatBaseline, bitmapPaint);
                keySigX += accidentalWidth;
                // Half a gap below the middle line.
                canvas.drawBitmap(flatBitmap, keySigX, keySigY + halfGap - flatBaseline, bitmapPaint);
                break;
            case -4: // Ab major: Bb Eb Ab Db
                canvas.drawBitmap(flatBitmap, keySigX, keySigY - flatBaseline, bitmapPaint);
                keySigX += accidentalWidth;
                canvas.drawBitmap(flatBitmap, keySigX, keySigY - lineGap - halfGap - flatBaseline, bitmapPaint);
                keySigX += accidentalWidth;
                canvas.drawBitmap(flatBitmap, keySigX, halfGap + keySigY - flatBaseline, bitmapPaint);
                keySigX += accidentalWidth;
                canvas.drawBitmap(flatBitmap, keySigX, keySigY - lineGap - flatBaseline, bitmapPaint);
                break;
            case -5: // Db major: Bb Eb Ab Db Gb
                canvas.drawBitmap(flatBitmap, keySigX, keySigY - flatBaseline, bitmapPaint);
                keySigX += accidentalWidth;
                canvas.drawBitmap(flatBitmap, keySigX, keySigY - lineGap - halfGap - flatBaseline, bitmapPaint);
                keySigX += accidentalWidth;
                canvas.drawBitmap(flatBitmap, keySigX, halfGap + keySigY - flatBaseline, bitmapPaint);
                keySigX += accidentalWidth;
                canvas.drawBitmap(flatBitmap, keySigX, keySigY - lineGap - flatBaseline, bitmapPaint);
                keySigX += accidentalWidth;
                // One full gap below the middle line.
                canvas.drawBitmap(flatBitmap, keySigX, keySigY + lineGap - flatBaseline, bitmapPaint);
                break;
            case -6: // Gb major: Bb Eb Ab Db Gb Cb
                canvas.drawBitmap(flatBitmap, keySigX, keySigY - flatBaseline, bitmapPaint);
                keySigX += accidentalWidth;
                canvas.drawBitmap(flatBitmap, keySigX, keySigY - lineGap - halfGap - flatBaseline, bitmapPaint);
                keySigX += accidentalWidth;
                canvas.drawBitmap(flatBitmap, keySigX, halfGap + keySigY - flatBaseline, bitmapPaint);
                keySigX += accidentalWidth;
                canvas.drawBitmap(flatBitmap, keySigX, keySigY - lineGap - flatBaseline, bitmapPaint);
                keySigX += accidentalWidth;
                canvas.drawBitmap(flatBitmap, keySigX, lineGap + keySigY - flatBaseline, bitmapPaint);
                keySigX += accidentalWidth;
                canvas.drawBitmap(flatBitmap, keySigX, keySigY - halfGap - flatBaseline, bitmapPaint);
                break;
            case -7: // Cb major: Bb Eb Ab Db Gb Cb Fb
                canvas.drawBitmap(flatBitmap, keySigX, keySigY - flatBaseline, bitmapPaint);
                keySigX += accidentalWidth;
                canvas.drawBitmap(flatBitmap, keySigX, keySigY - lineGap - halfGap - flatBaseline, bitmapPaint);
                keySigX += accidentalWidth;
                canvas.drawBitmap(flatBitmap, keySigX, halfGap + keySigY - flatBaseline, bitmapPaint);
                keySigX += accidentalWidth;
                canvas.drawBitmap(flatBitmap, keySigX, keySigY - lineGap - flatBaseline, bitmapPaint);
                keySigX += accidentalWidth;
                canvas.drawBitmap(flatBitmap, keySigX, lineGap + keySigY - flatBaseline, bitmapPaint);
                keySigX += accidentalWidth;
                canvas.drawBitmap(flatBitmap, keySigX, keySigY - halfGap - flatBaseline, bitmapPaint);
                keySigX += accidentalWidth;
                // One and a half gaps below the middle line, the lowest accidental in any key.
                canvas.drawBitmap(flatBitmap, keySigX, keySigY + lineGap + halfGap - flatBaseline, bitmapPaint);
                break;

        }
    }

    /** Rebuilds the list of pitches and their Y positions on the staff for the current clef and key signature. */
    public final void updateLinePositions(){
        // Pitch on the middle staff line, adjusted for the key signature
        int midPitch;
        // In the G clef only the key of 7 sharps or any flat key changes the middle value; in the
        // F clef the change starts at 4 sharps or 4 flats.
        if(clefType == 0) {
            midPitch = 71;
            if(keySignature == 7) midPitch = 72;
            else if(keySignature < 0) midPitch = 70;
        } else {
            midPitch = 50;
            if(keySignature >= 4) midPitch = 51;
            else if(keySignature <= -4) midPitch = 49;
        }

        int[] keySig = ScaleTable.naturalScale;
        // The table is picked by the number of accidentals, so index 0 of sharpKeys serves 1 sharp
        // and index 0 of flatKeys serves 1 flat.
        if(keySignature > 0) keySig = ScaleTable.sharpKeys[keySignature - 1];
        else if(keySignature < 0) keySig = ScaleTable.flatKeys[-keySignature - 1];

        // Position of the middle-line pitch in the scale of the current key
        int midIndex;
        // Stops at the first match; if midPitch is not in the table, midIndex ends equal to
        // keySig.length.
        for(midIndex = 0; midIndex < keySig.length; midIndex ++)
            if(keySig[midIndex] == midPitch) break;

        // Gives 16 half-gap steps on each side of the middle line, matching the 8 gaps the guide
        // lines span.
        extraNotes = 8;
        // The walk starts 8 gaps below centre; after 16 half-gap steps it reaches exactly the
        // centre, so keySig[midIndex] gets staffCenterY.
        float baseLine = viewHeight / 2 + lineGap * 8;
        lineYposList.clear();
        // The top end is clamped to the table, but the start is not, so the table must hold at
        // least 16 entries before midIndex or the loop indexes below zero.
        int lastIndex = Math.min(midIndex + extraNotes * 2, keySig.length - 1);
        // With lineGap 20 and height 320, the first entry gets Y 320 and the entry at midIndex
        // gets Y 160.
        for(int i = midIndex - extraNotes * 2; i <= lastIndex; i++ ) {
            lineYposList.add(new NoteEvent(keySig[i],
                    baseLine));
            // Each entry is half a gap higher than the one before, so entries alternate between
            // lines and spaces.
            baseLine -= halfGap;
        }
    }

    /**
     * Reads the scaled G clef bitmap whatever clefType is, so it can only be called after the
     * first onDraw has created that bitmap.
     */
    public int getClefWidth() {
        return gClefBitmap.getWidth();
    }

    /**
     * Returns the live list, which updateLinePositions clears and refills in place.
     */
    public ArrayList<NoteEvent> getLineYposList() {
        return lineYposList;
    }
}
