package branobex.services.standard.emailnotifier.enhanced;

import java.util.Arrays;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.apache.log4j.Logger;

import branobex.api.EmailNotifier;
import branobex.api.BranoBexContext;
import branobex.object.Attributes;
import branobex.object.Configuration;
import branobex.object.Custom;
import branobex.object.EmailOptions;
import branobex.object.EmailTemplate;
import branobex.object.Filter;
import branobex.object.Identity;
import branobex.object.QueryOptions;
import branobex.object.TaskResult;
import branobex.object.TaskSchedule;
import branobex.task.AbstractTaskExecutor;
import branobex.tools.GeneralException;
import branobex.tools.Util;

/**
 * This task will iterate through all summaries and send them to the recipients specified in the object
 * using the configured summary email template.
 * 
 */
public class EnhancedSummaryProcessor extends AbstractTaskExecutor {
    private static Logger log = Logger.getLogger(EnhancedSummaryProcessor.class);

    private TaskResult result = null;
    private BranoBexContext context;

    private TaskSchedule taskSchedule = null;
    private int totalEmailsSent = 0;

    private boolean terminate = false;

    private static final String ATTR_SUMMARY_DEBUG_MODE = "summaryDebugMode";

    // Attributes that the enhanced notifier will need to render the summary output
    private static final String EMAIL_OPTIONS_ATTR_IDENTITY = "identity";
    private static final String EMAIL_OPTIONS_ATTR_DATE_NOW = "dateNow";
    private static final String EMAIL_OPTIONS_ATTR_RENDER_HINTS = "renderHints";
    
    @Override
    public void execute(BranoBexContext context, TaskSchedule schedule, TaskResult result,
            Attributes<String, Object> inputs) throws GeneralException {

        if (log.isDebugEnabled())
            log.debug("Entering execute");
        
        // Reset here so a stop request or count left from an earlier run on this instance does not
        // carry into this one.
        terminate = false;
        totalEmailsSent = 0;
        this.result = result;
        this.context = context;
        this.taskSchedule = schedule;
        String templateName = null;
        
        // This flag will be used to determine if the transactional objects should be removed
        // at the end of the email processing.
        boolean debugMode = false;
        // A missing input leaves debug mode off, so sent summaries are removed.
        if ( inputs.containsKey(ATTR_SUMMARY_DEBUG_MODE)) { 
            debugMode = inputs.getBoolean(ATTR_SUMMARY_DEBUG_MODE, false);
        }
        
        Configuration config = EnhancedNotifier.getConfiguration(context);
        if (config.containsKey("summaryEmailTemplateName")) {
            templateName = config.getString("summaryEmailTemplateName");
        }
        
        // Checked before any summary is read, so a missing setting sends nothing.
        if (templateName == null) {
            throw new GeneralException("Summary template has not been set on task definition: "
                    + "summaryEmailTemplateName");
        }
        
        // Template used to render every summary
        EmailTemplate summaryEmailTemplate = context.getObjectByName(EmailTemplate.class, templateName);
        
        if (summaryEmailTemplate == null) {
            throw new GeneralException("Cannot find email template '" + templateName + "' to render summary information");
        }

        updateProgress(context, result, "Initializing", 0);
        
        // Only names are read here. Each summary is loaded on its own below, so the full result
        // set is never held at once.
        QueryOptions qo = new QueryOptions(new Filter[] { Filter.like("name", "@EMAIL_SUMMARY_FOR_", Filter.MatchMode.START) });
        List<String> returnFields = Arrays.asList("name");
        Iterator<Object[]> it = context.search(Custom.class, qo, returnFields);

        long interval = getNextInterval();
        
        EmailNotifier emailNotifier = Tools.getEmailNotifierClass();
        // terminate() only sets this flag, so a stop request takes effect between summaries and
        // never part way through a send.
        try {
            while (it.hasNext() && !terminate) {
                String objectName = (String) it.next()[0];
                Custom summary = context.getObjectByName(Custom.class, objectName);
                if (summary != null) {
                    if (log.isDebugEnabled())
                        log.debug("  Processing object: " + objectName);

                    EmailOptions eo = new EmailOptions(); 
                    eo.setTo((String) summary.get("to"));

                    // Add the summary's attributes as variables of the email options.
                    Attributes<String, Object> attrs = summary.getAttributes();
                    for (String key : attrs.keySet()) {
                        if (log.isDebugEnabled())
                            log.debug("Adding variable: '" + key + "' to velocity template for rendering.");
                        eo.setVariable(key, attrs.get(key));
                    }
                
                    // add the necessary identity and date to the email options
                    // variables so that they can be used in rendering the html
                    // initially.
                    eo.setVariable("ignoreTemplateCheck", true);
                    Identity identity = EnhancedNotifier.getIdentityByEmailAddress(context, summary.getString("to"));
                    eo.setVariable(EMAIL_OPTIONS_ATTR_IDENTITY, identity);
                    eo.setVariable(EMAIL_OPTIONS_ATTR_DATE_NOW, new Date());
                    eo.setVariable("createdDate", summary.getCreated());

                    String serverRootPath = context.getConfiguration().getString("serverRootPath");
                    // Lookup order is the system configuration, then the notifier configuration, then
                    // a localhost default.
                    if (serverRootPath == null) {
                        serverRootPath = EnhancedNotifier.getConfiguration(context).getString("serverRootPath");
                    }
                    if (serverRootPath == null) {
                        serverRootPath = "http://localhost:8080/identityiq";
                    }
                    if (log.isDebugEnabled())
                        log.debug("Server root path: " + serverRootPath);
                    eo.setVariable("serverRootPath", serverRootPath);
                    eo.setVariable(EMAIL_OPTIONS_ATTR_RENDER_HINTS, config.get("summaryTemplateMap"));
                    VelocityEvaluator velocityEvaluator = new VelocityEvaluator();
                    eo.setVariable("velocityEvaluator", velocityEvaluator);
                
                    log.debug("Sending Email Options: ");
                    EmailTemplate email = summaryEmailTemplate.compile(context, context.getConfiguration(), eo);
                
                    // Remove the velocity evaluator before the options are handed to the notifier
                    eo.setVariable("velocityEvaluator", null);

                    if (log.isDebugEnabled())
                        log.debug("  Sending Template to SMTPEmailNotifier: " + email.getName());
                    emailNotifier.sendEmailNotification(context, email, eo);
                
                    if (!debugMode) {
                        try {
                            // Each removal is committed on its own, so summaries already sent stay
                            // removed if a later one fails. If removal fails, the summary stays and is
                            // picked up again on the next run.
                            context.removeObject(summary);
                            context.commitTransaction();
                            // Decaching keeps the session from growing with every processed summary.
                            context.decache(summary);
                        } catch (GeneralException e) {
                            // We don't really want it to stop processing if it cannot delete
                            // the email object that was just sent.
                            log.warn("Error when removing object: " + e.getMessage(), e);
                        }
                    }
                    // Counted even when removal failed, since the email has already gone out.
                    totalEmailsSent++;

                    // Progress is written at most once per interval instead of once per summary.
                    if (System.currentTimeMillis() > interval) {
                        interval = getNextInterval();
                        updateProgress(context, result, "Processing object " + objectName, 0);
                    }
                } else {
                    // A name that matched the search but can no longer be loaded ends the whole run,
                    // and summaries processed before it are already sent.
                    throw new GeneralException("Cannot find summary custom object " + objectName + "!");
                }
            }
        
            // Only marked as terminated when summaries were left unprocessed
            if (terminate && it.hasNext())
                result.setTerminated(terminate);
        } finally {
            // Releases the search cursor when the loop stopped early or failed.
            if (it.hasNext())
                Util.flushIterator(it);
        }

        result.put("totalEmailsSent", totalEmailsSent);
        result.setCompleted(new Date());
        updateProgress(context, result, "Finished", 100);

        if (log.isDebugEnabled())
            log.debug("Exiting execute");
    }

    private long getNextInterval() {
        // A setting below 1 is raised to 1 second. For example, an interval of 5 gives now + 5000
        // ms.
        int progressInterval = taskSchedule.getDefinition().getEffectiveProgressInterval();
        if (progressInterval < 1)
            progressInterval = 1;
        return System.currentTimeMillis() + (progressInterval * 1000);
    }

    /*
     * (non-Javadoc)
     * 
     * @see branobex.task.AbstractTaskExecutor#terminate()
     */
    @Override
    public boolean terminate() {
        terminate = true;
        return true;
    }

}
