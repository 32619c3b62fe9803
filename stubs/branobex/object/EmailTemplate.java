// BranoBex stand-in: email template, rendered with Velocity.
package branobex.object;

import java.io.StringWriter;
import java.util.HashMap;

import org.apache.velocity.VelocityContext;
import org.apache.velocity.app.VelocityEngine;

import branobex.api.BranoBexContext;

public class EmailTemplate extends BranoBexObject {
    private static final VelocityEngine ENGINE = new VelocityEngine();

    public EmailTemplate compile(BranoBexContext context, Configuration config, EmailOptions options) {
        EmailTemplate email = new EmailTemplate();
        email.setName(getName());
        email.put("to", options.getTo());
        for (String part : new String[] { "subject", "body" }) {
            StringWriter out = new StringWriter();
            ENGINE.evaluate(new VelocityContext(new HashMap<>(options.getVariables())), out, getName(), getString(part));
            email.put(part, out.toString());
        }
        return email;
    }
}
