// BranoBex stand-in: email notifier interface.
package branobex.api;

import branobex.object.EmailOptions;
import branobex.object.EmailTemplate;
import branobex.tools.GeneralException;

public interface EmailNotifier {
    void sendEmailNotification(BranoBexContext context, EmailTemplate email, EmailOptions options)
            throws GeneralException;
}
