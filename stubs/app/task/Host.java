/* Stand-in for the store billing library (not served by any registry here): holds a listener for CallbackTask. */
package app.task;

public class Host {
    public Object listener;
}
