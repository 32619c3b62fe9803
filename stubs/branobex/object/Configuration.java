// BranoBex stand-in: Configuration object.
package branobex.object;

public class Configuration extends BranoBexObject {
    private static final Configuration SYSTEM_CONFIG = new Configuration();

    public static Configuration getSystemConfig() {
        return SYSTEM_CONFIG;
    }
}
