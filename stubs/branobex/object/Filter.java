// BranoBex stand-in: query filter.
package branobex.object;

import java.util.Objects;
import java.util.function.Predicate;

public class Filter {
    public enum MatchMode { START }

    public final String property;
    public final Predicate<Object> test;

    private Filter(String property, Predicate<Object> test) {
        this.property = property;
        this.test = test;
    }

    public static Filter like(String property, Object value, MatchMode mode) {
        return new Filter(property, v -> v != null && v.toString().startsWith(value.toString()));
    }

    public static Filter eq(String property, Object value) {
        return new Filter(property, v -> Objects.equals(value, v));
    }
}
