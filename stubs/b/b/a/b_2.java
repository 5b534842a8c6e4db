/*
 * Stand-in for the image loader that the ads call under these short names, which no served package
 * has. b_2.d starts a request; h reads and decodes the image and hands it on.
 */
package b.b.a;

import android.content.Context;

public class b_2 {

    /**
     * A new image request on behalf of the given activity.
     */
    public static h d(Context context) {
        return new h(context);
    }
}
