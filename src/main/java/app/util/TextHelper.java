/*
 * Static helpers that build strings with StringBuilder or concatenation, save one int preference,
 * read a binder from a Parcel, and create a RemoteException.
 */
package app.util;

import android.content.SharedPreferences;
import android.os.Parcel;
import android.os.RemoteException;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.dynamic.IObjectWrapper;

import org.xmlpull.v1.XmlPullParser;

public class TextHelper {
   
    public static RemoteException remoteError(String logTag, Throwable error) {
        // The tag and error are handed to j2 first; a new RemoteException without message or cause
        // is returned, not thrown.
        c.c.b.a.a.x.a_2.j2(logTag, error);
        return new RemoteException();
    }

    public static int offsetLength(String text, int index) {
        // String.valueOf turns null into "null", so a null text counts as 4; "abc" with index 2
        // gives 5.
        return String.valueOf(text).length() + index;
    }

    public static String appendPosition(XmlPullParser parser, StringBuilder builder, String tail) {
        // The builder keeps everything appended, and the returned string is its whole content, not
        // just the new part.
        builder.append(parser.getPositionDescription());
        builder.append(tail);
        return builder.toString();
    }

    public static StringBuilder newBuilder(String text) {
        return new StringBuilder().append(text);
    }

    public static void putIntPref(SharedPreferences prefs, String key, int value) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(key, value);
        // apply saves in the background without reporting failure.
        editor.apply();
    }

    public static IObjectWrapper readService(Parcel parcel) {
        IObjectWrapper service = IObjectWrapper.Stub.asInterface(parcel.readStrongBinder());
        // The parcel is recycled after the read, so the caller must not use it again.
        parcel.recycle();
        return service;
    }

    public static String appendViewState(RecyclerView view, StringBuilder builder) {
        builder.append(view.toString());
        return builder.toString();
    }

    /**
     * Capacity only sizes the first buffer; longer results still grow it.
     */
    public static StringBuilder buildFour(int capacity, String a, String b, String c, String d) {
        return new StringBuilder(capacity).append(a).append(b).append(c).append(d);
    }

    public static String buildIntString(int capacity, String prefix, int value) {
        return new StringBuilder(capacity).append(prefix).append(value).toString();
    }

    public static String buildMixed(int capacity, String a, int n1, String b, int n2) {
        // For "a", 1, "b", 2 the result is "a1b2".
        return new StringBuilder(capacity).append(a).append(n1).append(b).append(n2).toString();
    }

    public static String concatPair(int capacity, String a, String b) {
        return new StringBuilder(capacity).append(a).append(b).toString();
    }

    public static String concatTriple(int capacity, String a, String b, String c) {
        return new StringBuilder(capacity).append(a).append(b).append(c).toString();
    }

    public static String joinPair(String a, String b) {
        // A null argument appears as "null" in the result.
        return a + b;
    }

    public static String joinTriple(String a, String b, String c) {
        return a + b + c;
    }
}
