// BranoBex stand-in: base class of stored objects.
package branobex.object;

import java.util.Date;

public class BranoBexObject extends Attributes<String, Object> {
    private String name;
    private final Date created = new Date();

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Date getCreated() {
        return created;
    }

    public Attributes<String, Object> getAttributes() {
        return this;
    }
}
