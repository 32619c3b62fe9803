// BranoBex stand-in: utilities.
package branobex.tools;

import java.util.Iterator;

public class Util {
    public static void flushIterator(Iterator<?> it) {
        while (it.hasNext())
            it.next();
    }
}
