// BranoBex stand-in: notifier that redirects every email to one address or file.
package branobex.server;

import java.io.FileWriter;
import java.io.IOException;

import branobex.api.BranoBexContext;
import branobex.api.EmailNotifier;
import branobex.object.EmailOptions;
import branobex.object.EmailTemplate;
import branobex.tools.GeneralException;

public class RedirectingEmailNotifier implements EmailNotifier {
    private EmailNotifier delegate;
    private String emailAddress;
    private String fileName;

    public void setDelegate(EmailNotifier delegate) {
        this.delegate = delegate;
    }

    public void setEmailAddress(String emailAddress) {
        this.emailAddress = emailAddress;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    @Override
    public void sendEmailNotification(BranoBexContext context, EmailTemplate email, EmailOptions options)
            throws GeneralException {
        if (fileName == null) {
            email.put("to", emailAddress);
            delegate.sendEmailNotification(context, email, options);
            return;
        }
        try (FileWriter out = new FileWriter(fileName, true)) {
            out.write("To: " + email.get("to") + "\nSubject: " + email.get("subject") + "\n\n" + email.get("body") + "\n\n");
        } catch (IOException e) {
            throw new GeneralException(e.toString());
        }
    }
}
