// BranoBex stand-in: attribute map.
package branobex.object;

import java.util.HashMap;

public class Attributes<K, V> extends HashMap<K, V> {
    public String getString(K key) {
        V value = get(key);
        return value == null ? null : value.toString();
    }

    public boolean getBoolean(K key, boolean defaultValue) {
        V value = get(key);
        return value == null ? defaultValue : Boolean.parseBoolean(value.toString());
    }
}
