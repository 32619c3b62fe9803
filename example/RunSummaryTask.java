// Example start: does the BranoBex server's part, storing a few objects and running the summary task.
import java.util.Collections;

import branobex.api.BranoBexContext;
import branobex.object.*;
import branobex.services.standard.emailnotifier.enhanced.EnhancedNotifier;
import branobex.services.standard.emailnotifier.enhanced.EnhancedSummaryProcessor;

/**
 * Seeds a context with everything one summary run needs (system settings, notifier configuration,
 * a template and two summaries), then runs the processor once and prints the TaskResult. The tests
 * reuse setUp and addSummary.
 */
public class RunSummaryTask {
    public static void main(String[] args) throws Exception {
        // The first argument chooses the notifier type and defaults to "redirectToFile". The test
        // shows that this mode writes each email to the file named by
        // redirectingEmailNotifierFilename, and nothing reaches SMTP.
        BranoBexContext context = setUp(args.length > 0 ? args[0] : "redirectToFile");
        TaskResult result = new TaskResult();
        // Inputs are empty, so summaryDebugMode is absent. The test shows that only a true value
        // keeps summaries after sending.
        new EnhancedSummaryProcessor().execute(context, new TaskSchedule(), result, new Attributes<>());
        System.out.println(result);
    }

    /**
     * Configuration.getSystemConfig() returns one process-wide object, so these puts overwrite
     * whatever an earlier call or test left there. smtpPort 3025 is GreenMail's ServerSetupTest
     * SMTP port, which the test listens on.
     */
    static BranoBexContext setUp(String emailNotifierType) {
        BranoBexContext context = new BranoBexContext();
        Configuration system = Configuration.getSystemConfig();
        system.put("emailNotifierType", emailNotifierType);
        system.put("smtpHost", "localhost");
        system.put("smtpPort", "3025");
        system.put("smtpFrom", "branobex@example.com");
        system.put("redirectingEmailNotifierAddress", "review@example.com");
        system.put("redirectingEmailNotifierFilename", "target/summaries.txt");

        Configuration notifier = new Configuration();
        // Must be EnhancedNotifier.CONFIGURATION_NAME, because getConfiguration finds it by that
        // name. Under any other name an empty Configuration comes back and
        // summaryEmailTemplateName is missing.
        notifier.setName(EnhancedNotifier.CONFIGURATION_NAME);
        // Must equal the template name set below. The test shows that a name with no saved
        // template ends the run with "Cannot find email template".
        notifier.put("summaryEmailTemplateName", "Summary Email");
        // The "greeting" hint is itself a Velocity string. The body reaches it as
        // $renderHints.greeting and renders it with name bound, so for alice it yields "Hello
        // alice,".
        notifier.put("summaryTemplateMap", Collections.singletonMap("greeting", "Hello $name,"));
        context.saveObject(notifier);

        EmailTemplate template = new EmailTemplate();
        template.setName("Summary Email");
        template.put("subject", "Summary for $identity.name");
        // The body renders the greeting through VelocityEvaluator.evaluate, with a map literal
        // supplying $name. It then uses $pendingItems, $createdDate and $serverRootPath, which the
        // template expects as variables at render time.
        template.put("body", "$velocityEvaluator.evaluate($renderHints.greeting, {\"name\": $identity.name})"
                + " $pendingItems items wait since $createdDate at $serverRootPath");
        context.saveObject(template);
        addSummary(context, "alice");
        addSummary(context, "bob");
        return context;
    }

    static Custom addSummary(BranoBexContext context, String name) {
        Identity identity = new Identity();
        identity.setName(name);
        identity.put("email", name + "@example.com");
        context.saveObject(identity);
        Custom summary = new Custom();
        summary.setName("@EMAIL_SUMMARY_FOR_" + name);
        summary.put("to", name + "@example.com");
        // The name's length gives each recipient a distinct count that the tests can check: alice
        // gives 5 and bob gives 3.
        summary.put("pendingItems", name.length());
        context.saveObject(summary);
        return summary;
    }
}
