// BranoBex stand-in: email options.
package branobex.object;

import java.util.HashMap;
import java.util.Map;

public class EmailOptions {
    private String to;
    private final Map<String, Object> variables = new HashMap<>();

    public String getTo() {
        return to;
    }

    public void setTo(String to) {
        this.to = to;
    }

    public Map<String, Object> getVariables() {
        return variables;
    }

    public void setVariable(String name, Object value) {
        variables.put(name, value);
    }
}
