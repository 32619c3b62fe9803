// BranoBex stand-in: the context, an in-memory store keyed by class and name.
package branobex.api;

import java.util.*;
import java.util.stream.Collectors;

import branobex.object.BranoBexObject;
import branobex.object.Configuration;
import branobex.object.QueryOptions;
import branobex.tools.GeneralException;

public class BranoBexContext {
    private final Map<Class<?>, Map<String, BranoBexObject>> store = new HashMap<>();
    private final List<BranoBexObject> removed = new ArrayList<>();

    private Map<String, BranoBexObject> objects(Class<?> type) {
        return store.computeIfAbsent(type, t -> new LinkedHashMap<>());
    }

    private static Object value(BranoBexObject object, String field) {
        return "name".equals(field) ? object.getName() : object.get(field);
    }

    public void saveObject(BranoBexObject object) {
        objects(object.getClass()).put(object.getName(), object);
    }

    public <T extends BranoBexObject> T getObjectByName(Class<T> type, String name) {
        return type.cast(objects(type).get(name));
    }

    public Configuration getConfiguration() {
        return Configuration.getSystemConfig();
    }

    public Iterator<Object[]> search(Class<?> type, QueryOptions options, List<String> fields) {
        return objects(type).values().stream()
                .filter(o -> Arrays.stream(options.getFilters()).allMatch(f -> f.test.test(value(o, f.property))))
                .map(o -> fields.stream().map(field -> value(o, field)).toArray())
                .collect(Collectors.toList()).iterator();
    }

    public void removeObject(BranoBexObject object) throws GeneralException {
        removed.add(object);
    }

    public void commitTransaction() throws GeneralException {
        removed.forEach(o -> objects(o.getClass()).remove(o.getName()));
        removed.clear();
    }

    public void decache(BranoBexObject object) throws GeneralException {
    }
}
