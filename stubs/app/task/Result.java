/* Stand-in for the store billing library (not served by any registry here): a code and message that CallbackTask builds. */
package app.task;

public class Result {
    public int code;
    public String message;
}
