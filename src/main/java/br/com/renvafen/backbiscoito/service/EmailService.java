/*
 * Sends three kinds of HTML email through the injected JavaMailSender. Each method builds a
 * multipart UTF-8 message, loads a classpath template through loadHtmlFromResource, puts the
 * HTML-escaped user name in place of every {userName} and sends it. The welcome and payment
 * confirmation methods only log failures, while the password reset method rethrows them, so only
 * the reset flow lets its caller see that delivery failed.
 */
package br.com.renvafen.backbiscoito.service;

import jakarta.mail.MessagingException;
import jakarta.mail.internet.MimeMessage;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.io.ClassPathResource;
import org.springframework.mail.javamail.JavaMailSender;
import org.springframework.mail.javamail.MimeMessageHelper;
import org.springframework.stereotype.Service;
import org.springframework.web.util.HtmlUtils;

@Service
public class EmailService {

    @Autowired
    private JavaMailSender mailSender;

    public void sendWelcomeEmail(String to, String userName) {
        try {
            MimeMessage message = mailSender.createMimeMessage();
            // The true flag makes the message multipart; UTF-8 covers the accented subject and
            // template text.
            MimeMessageHelper helper = new MimeMessageHelper(message, true, "UTF-8");

            helper.setFrom("contato@empresa.example");
            helper.setTo(to);
            helper.setSubject("Seja muito bem vindo!");

            // Carregar o template HTML do arquivo de recursos
            String htmlContent = loadHtmlFromResource("welcome_email.html");
            // Escaping keeps characters such as < or & in a name from being read as HTML;
            // String.replace substitutes every occurrence.
            htmlContent = htmlContent.replace("{userName}", HtmlUtils.htmlEscape(userName, "UTF-8"));

            helper.setText(htmlContent, true);
            mailSender.send(message);

            System.out.println("E-mail de boas-vindas enviado com sucesso para: " + to);
        } catch (MessagingException | java.io.IOException e) {
            // Errors are printed and swallowed, so the caller carries on as if the email had gone
            // out.
            e.printStackTrace();
            System.err.println("Erro ao enviar e-mail de boas-vindas: " + e.getMessage());
        }
    }

    public void sendPaymentConfirmationEmail(String to, String userName) {
        try {
            MimeMessage message = mailSender.createMimeMessage();
            MimeMessageHelper helper = new MimeMessageHelper(message, true, "UTF-8");

            helper.setFrom("contato@empresa.example");
            helper.setTo(to);
            helper.setSubject("Confirmação de Pagamento");

            // Carregar o template HTML do arquivo de recursos
            String htmlContent = loadHtmlFromResource("payment_confirmation.html");
            htmlContent = htmlContent.replace("{userName}", HtmlUtils.htmlEscape(userName, "UTF-8"));

            helper.setText(htmlContent, true);
            mailSender.send(message);

            System.out.println("E-mail de confirmação de pagamento enviado com sucesso para: " + to);
        } catch (MessagingException | java.io.IOException e) {
            e.printStackTrace();
            System.err.println("Erro ao enviar e-mail de confirmação de pagamento: " + e.getMessage());
        }
    }

    public void sendPasswordResetEmail(String to, String userName, String resetCode) {
        try {
            MimeMessage message = mailSender.createMimeMessage();
            MimeMessageHelper helper = new MimeMessageHelper(message, true, "UTF-8");

            helper.setFrom("contato@empresa.example");
            helper.setTo(to);
            helper.setSubject("Redefinição de Senha");

            // Carregar o template HTML do arquivo de recursos
            String htmlContent = loadHtmlFromResource("password_reset.html");
            // The code inserted here is the same string the caller stored on the user, so the
            // emailed digits are what alterarSenha later checks.
            htmlContent = htmlContent.replace("{userName}", HtmlUtils.htmlEscape(userName, "UTF-8"))
                                     .replace("{resetCode}", resetCode);

            helper.setText(htmlContent, true);
            mailSender.send(message);

            System.out.println("E-mail de redefinição de senha enviado com sucesso para: " + to);
        } catch (MessagingException | java.io.IOException e) {
            e.printStackTrace();
            System.err.println("Erro ao enviar e-mail de redefinição de senha: " + e.getMessage());
            // Unlike the other two methods, this one rethrows failure unchecked, so
            // solicitarResetSenha fails instead of reporting success when no email went out.
            throw new IllegalStateException("Erro ao enviar e-mail de redefinição de senha", e);
        }
    }

    /**
     * Written as java.io.IOException because this package declares its own IOException class,
     * which the simple name would resolve to. Lines are rejoined with \n, so a trailing newline is
     * dropped, and a missing resource surfaces as an IOException.
     */
    private String loadHtmlFromResource(String resourceName) throws java.io.IOException {
        ClassPathResource resource = new ClassPathResource(resourceName);
        try (InputStream inputStream = resource.getInputStream()) {
            BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
            return reader.lines().collect(Collectors.joining("\n"));
        }
    }
}
