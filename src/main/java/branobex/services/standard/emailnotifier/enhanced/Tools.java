/*
 * Builds the email notifier chosen by the system configuration's emailNotifierType: "smtp" gives a
 * plain SMTP notifier, while "redirectToEmail" and "redirectToFile" wrap an SMTP delegate in a
 * redirecting notifier.
 */
package branobex.services.standard.emailnotifier.enhanced;

import branobex.api.EmailNotifier;
import branobex.object.Configuration;
import branobex.server.RedirectingEmailNotifier;
import branobex.server.SMTPEmailNotifier;
import branobex.tools.GeneralException;

public class Tools {
    
    /**
     * Returns an email notifier built from the system configuration
     */
    public static final EmailNotifier getEmailNotifierClass() throws GeneralException {
        Configuration config = Configuration.getSystemConfig();
        EmailNotifier rv = null;
        
        String type = config.getString("emailNotifierType");
        // A missing type throws at once instead of returning null.
        if ( null == type )
            throw new GeneralException("emailNotifierType not configured in system config.");
        
        if ("smtp".equals(type)) {
            rv = new SMTPEmailNotifier();
        } else if ("redirectToEmail".equals(type) || "redirectToFile".equals(type)) {
            RedirectingEmailNotifier notifier = new RedirectingEmailNotifier();
            notifier.setDelegate(new SMTPEmailNotifier());
            notifier.setEmailAddress(config.getString("redirectingEmailNotifierAddress"));
            // Both redirect types set the address; only redirectToFile reads a file name, and the
            // other sets null.
            if ("redirectToFile".equals(type))
                notifier.setFileName(config.getString("redirectingEmailNotifierFilename"));
            else
                notifier.setFileName(null);
            rv = notifier;
        } else {
            // Matching uses exact equals, so any other value, including a case variant such as
            // "SMTP", is rejected here.
            throw new GeneralException("Unknown email notifier type: " + type);
            
        }
        
        return rv;
    }

}
