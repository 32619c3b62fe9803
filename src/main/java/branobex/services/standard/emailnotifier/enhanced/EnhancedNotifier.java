/*
 * Helpers for the enhanced notifier that work only through the context. One loads the notifier's
 * named Configuration, falling back to an empty one. The other finds the Identity whose "email"
 * attribute equals an address: it first searches for the matching name only, then loads the full
 * object by that name.
 */
package branobex.services.standard.emailnotifier.enhanced;

import java.util.Arrays;
import java.util.Iterator;

import branobex.api.BranoBexContext;
import branobex.object.Configuration;
import branobex.object.Filter;
import branobex.object.Identity;
import branobex.object.QueryOptions;
import branobex.tools.GeneralException;
import branobex.tools.Util;

public class EnhancedNotifier {
    /**
     * The name under which the notifier Configuration must be saved; RunSummaryTask saves it this
     * way.
     */
    public static final String CONFIGURATION_NAME = "EnhancedNotifierConfiguration";

    /**
     * Never returns null. If nothing is stored under the name, a new empty Configuration is
     * returned but not saved here, so every setting read from it is null.
     */
    public static Configuration getConfiguration(BranoBexContext context) throws GeneralException {
        Configuration config = context.getObjectByName(Configuration.class, CONFIGURATION_NAME);
        return config != null ? config : new Configuration();
    }

    public static Identity getIdentityByEmailAddress(BranoBexContext context, String address)
            throws GeneralException {
        // Exact, case-sensitive equality on the "email" attribute. No match makes the method
        // return null.
        QueryOptions qo = new QueryOptions(new Filter[] { Filter.eq("email", address) });
        Iterator<Object[]> it = context.search(Identity.class, qo, Arrays.asList("name"));
        // Only the first match is used; if several identities share the address, the search order
        // decides which one is returned. The search yields only the name, so a second lookup
        // fetches the object.
        Identity identity = it.hasNext() ? context.getObjectByName(Identity.class, (String) it.next()[0]) : null;
        Util.flushIterator(it);
        return identity;
    }
}
