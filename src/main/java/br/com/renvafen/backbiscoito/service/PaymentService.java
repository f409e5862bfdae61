/*
 * Applies an Asaas payment webhook to the user whose stored payment code equals the payment id,
 * marking that user paid or pending and saving.
 */
package br.com.renvafen.backbiscoito.service;

import br.com.renvafen.backbiscoito.DTO.PaymentWebhookDTO;
import br.com.renvafen.backbiscoito.model.Usuario;
import br.com.renvafen.backbiscoito.repository.UsuarioRepository;

import java.util.Optional;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class PaymentService {

    @Autowired
    private UsuarioRepository usuarioRepository;

    @Autowired
    private EmailService emailService;

    public void handlePaymentWebhook(PaymentWebhookDTO webhookDTO) {
        String paymentId = webhookDTO.getPayment().getId();
        String paymentStatus = webhookDTO.getPayment().getStatus();

        Optional<Usuario> optionalUsuario = usuarioRepository.findByCodPagamento(paymentId);
        if (optionalUsuario.isPresent()) {
            Usuario usuario = optionalUsuario.get();
            // Only the exact status RECEIVED counts as paid and triggers the confirmation email.
            // Every other status sets PENDENTE, and a repeated RECEIVED sends the email again.
            if ("RECEIVED".equals(paymentStatus)) {
                usuario.setStatusPagamento("PAGO");
                emailService.sendPaymentConfirmationEmail(usuario.getEmail(), usuario.getNome());
            } else {
                usuario.setStatusPagamento("PENDENTE");
            }
            usuarioRepository.save(usuario);
        } else {
            // An unknown payment id is only logged, so the webhook call still completes normally.
            System.out.println("User not found with payment ID: " + paymentId);
        }
    }
}
