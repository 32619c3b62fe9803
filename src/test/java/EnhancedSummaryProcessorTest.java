/*
 * Runs the summary processor end to end against an in-process GreenMail SMTP server, on a context
 * seeded by RunSummaryTask.setUp with the "smtp" notifier. Each test calls execute on one
 * processor instance, then checks the delivered mail, keys of the TaskResult, and how many summary
 * objects remain. The system Configuration is one shared object, so setUp must put every setting
 * again before each test to undo changes made by the last one.
 */
import static org.junit.Assert.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.stream.Stream;

import org.junit.*;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetupTest;

import branobex.api.BranoBexContext;
import branobex.object.*;
import branobex.services.standard.emailnotifier.enhanced.EnhancedNotifier;
import branobex.services.standard.emailnotifier.enhanced.EnhancedSummaryProcessor;
import branobex.tools.GeneralException;

public class EnhancedSummaryProcessorTest {
    /**
     * Listens on the port that setUp writes as smtpPort. It is created anew per test, so received
     * messages never carry over between tests.
     */
    private final GreenMail greenMail = new GreenMail(ServerSetupTest.SMTP);
    private final Configuration system = Configuration.getSystemConfig();
    /**
     * The same instance whose terminate() the termination test calls during a run.
     */
    private final EnhancedSummaryProcessor processor = new EnhancedSummaryProcessor();
    private final TaskResult result = new TaskResult();
    private final Attributes<String, Object> inputs = new Attributes<>();
    private BranoBexContext context;

    @Before
    public void setUp() {
        // Started before the context is seeded so the server is listening before any run sends.
        greenMail.start();
        context = RunSummaryTask.setUp("smtp");
    }

    @After
    public void tearDown() {
        greenMail.stop();
    }

    /**
     * Counts how many of the three summaries can still be found by name. A sent and removed
     * summary drops out of the count.
     */
    private long storedSummaries() {
        return Stream.of("alice", "bob", "carol")
                .filter(name -> context.getObjectByName(Custom.class, "@EMAIL_SUMMARY_FOR_" + name) != null).count();
    }

    private void run() throws GeneralException {
        processor.execute(context, new TaskSchedule(), result, inputs);
    }

    /**
     * fail() throws AssertionError, which the catch does not take, so a run that returns normally
     * fails the test. The mail check then proves that the failing setting was detected before
     * anything was sent.
     */
    private void assertRunFails(String message) {
        try {
            run();
            fail();
        } catch (GeneralException e) {
            assertTrue(e.getMessage(), e.getMessage().contains(message));
        }
        assertEquals(0, greenMail.getReceivedMessages().length);
    }

    @Test
    public void sendsEachSummaryToItsRecipientAndRemovesIt() throws Exception {
        run();
        for (String name : new String[] { "alice", "bob" }) {
            String body = GreenMailUtil.getBody(greenMail.getReceivedMessagesForDomain(name + "@example.com")[0]);
            assertTrue(body, body.startsWith("Hello " + name + ", " + name.length() + " items wait"));
        }
        assertEquals(2, result.get("totalEmailsSent"));
        assertEquals("Finished", result.get("progress"));
        assertEquals(0, storedSummaries());
    }

    @Test
    public void terminateStopsBetweenSummaries() throws Exception {
        // Rendering $pendingItems calls toString, so terminate() is requested while the first body
        // is being rendered. The expected single send shows that the current summary still
        // completes and the check happens before the next one.
        Object stop = new Object() {
            @Override
            public String toString() {
                return String.valueOf(processor.terminate());
            }
        };
        for (String name : new String[] { "alice", "bob", "carol" })
            RunSummaryTask.addSummary(context, name).put("pendingItems", stop);
        run();
        assertEquals(1, greenMail.getReceivedMessages().length);
        assertEquals(true, result.get("terminated"));
        // The sent summary was removed; the two that were not reached remain.
        assertEquals(2, storedSummaries());
    }

    @Test
    public void redirectsToFileOrToEmail() throws Exception {
        // A fresh empty file, so the written text starts with the first entry.
        Path file = Files.createTempFile("summaries", ".txt");
        system.put("emailNotifierType", "redirectToFile");
        system.put("redirectingEmailNotifierFilename", file.toString());
        run();
        String written = new String(Files.readAllBytes(file), "UTF-8");
        // Each entry is "To:", "Subject:", a blank line, the body and a blank line, with alice
        // expected before bob.
        assertTrue(written, written.startsWith("To: alice@example.com\nSubject: Summary for alice\n\nHello alice, 5"));
        assertTrue(written, written.contains("\n\nTo: bob@example.com\nSubject: Summary for bob\n\nHello bob, 3"));
        assertEquals(0, greenMail.getReceivedMessages().length);

        // The first run removed both summaries, so they are stored again for the second run.
        RunSummaryTask.addSummary(context, "alice");
        RunSummaryTask.addSummary(context, "bob");
        // In this mode both emails go to redirectingEmailNotifierAddress instead of their
        // recipients. The count expected is 2, not 4, even though the same result object served
        // both runs.
        system.put("emailNotifierType", "redirectToEmail");
        run();
        assertEquals(2, greenMail.getReceivedMessagesForDomain("review@example.com").length);
        assertEquals(2, result.get("totalEmailsSent"));
    }

    @Test
    public void debugModeSendsButKeepsSummaries() throws Exception {
        // Debug mode still sends both emails but leaves both summaries stored.
        inputs.put("summaryDebugMode", true);
        run();
        assertEquals(2, greenMail.getReceivedMessages().length);
        assertEquals(2, storedSummaries());
    }

    @Test
    public void missingSettingsEndTheRunBeforeSending() throws Exception {
        // getConfiguration returns the stored object, so removing or changing keys on it changes
        // what the next run reads. Each step restores the previous setting before breaking the
        // next, so every failure comes from a single cause.
        Configuration notifier = EnhancedNotifier.getConfiguration(context);
        notifier.remove("summaryEmailTemplateName");
        assertRunFails("summaryEmailTemplateName");
        notifier.put("summaryEmailTemplateName", "Missing");
        assertRunFails("Cannot find email template 'Missing'");
        notifier.put("summaryEmailTemplateName", "Summary Email");
        system.remove("emailNotifierType");
        assertRunFails("emailNotifierType not configured");
        system.put("emailNotifierType", "pigeon");
        assertRunFails("Unknown email notifier type: pigeon");
    }
}
