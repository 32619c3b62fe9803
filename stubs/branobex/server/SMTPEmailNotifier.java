// BranoBex stand-in: SMTP notifier, sending with Jakarta Mail.
package branobex.server;

import java.util.Properties;

import branobex.api.BranoBexContext;
import branobex.api.EmailNotifier;
import branobex.object.Configuration;
import branobex.object.EmailOptions;
import branobex.object.EmailTemplate;
import branobex.tools.GeneralException;
import jakarta.mail.*;
import jakarta.mail.internet.MimeMessage;

public class SMTPEmailNotifier implements EmailNotifier {
    @Override
    public void sendEmailNotification(BranoBexContext context, EmailTemplate email, EmailOptions options)
            throws GeneralException {
        Configuration config = Configuration.getSystemConfig();
        Properties props = new Properties();
        props.put("mail.smtp.host", config.getString("smtpHost"));
        props.put("mail.smtp.port", config.getString("smtpPort"));
        try {
            MimeMessage message = new MimeMessage(Session.getInstance(props));
            message.setFrom(config.getString("smtpFrom"));
            message.setRecipients(Message.RecipientType.TO, email.getString("to"));
            message.setSubject(email.getString("subject"));
            message.setContent(email.getString("body"), "text/html; charset=UTF-8");
            Transport.send(message);
        } catch (MessagingException e) {
            throw new GeneralException(e.toString());
        }
    }
}
