// BranoBex stand-in: query options.
package branobex.object;

public class QueryOptions {
    private final Filter[] filters;

    public QueryOptions(Filter[] filters) {
        this.filters = filters;
    }

    public Filter[] getFilters() {
        return filters;
    }
}
