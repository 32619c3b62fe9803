/*
 * Renders one Velocity template string against a map of variables and returns the text. The
 * summary email template calls it to render a render hint with its own bindings, such as the
 * greeting with "name".
 */
package branobex.services.standard.emailnotifier.enhanced;

import java.io.StringWriter;
import java.util.HashMap;
import java.util.Map;

import org.apache.velocity.VelocityContext;
import org.apache.velocity.app.VelocityEngine;

/**
 * Renders a render hint from within the summary email template.
 */
public class VelocityEvaluator {
    private static final VelocityEngine engine = new VelocityEngine();

    public String evaluate(String template, Map<String, Object> variables) {
        StringWriter out = new StringWriter();
        // The variables are copied into a new HashMap, so a #set inside the template never writes
        // into the caller's map, and immutable maps such as map literals or singletonMap still
        // work.
        engine.evaluate(new VelocityContext(new HashMap<>(variables)), out, "VelocityEvaluator", template);
        return out.toString();
    }
}
