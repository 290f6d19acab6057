/* Stand-in for the store billing library (not served by any registry here): the type of an acknowledge listener that CallbackTask checks for. */
package app.ads;

public interface AcknowledgeListener {
}
