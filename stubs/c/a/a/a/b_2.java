/* Stand-in for the store billing library (not served by any registry here): acknowledge listener type. */
package c.a.a.a;

import app.ads.AcknowledgeListener;

public interface b_2 extends AcknowledgeListener {
}
