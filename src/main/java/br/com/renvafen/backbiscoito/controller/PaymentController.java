/*
 * Receives payment webhook posts at /webhook/payment and hands the whole body to the payment
 * service. It answers 200 with an empty body once that call returns, and the security chain lets
 * the route through without a token.
 */
package br.com.renvafen.backbiscoito.controller;

import br.com.renvafen.backbiscoito.DTO.PaymentWebhookDTO;
import br.com.renvafen.backbiscoito.service.PaymentService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RestController;

@RestController
public class PaymentController {

    @Autowired
    private PaymentService paymentService;

    @PostMapping("/webhook/payment")
    public ResponseEntity<Void> handlePaymentWebhook(@RequestBody PaymentWebhookDTO webhookDTO) {
        paymentService.handlePaymentWebhook(webhookDTO);
        // Reached only when the service call returns normally.
        return ResponseEntity.ok().build();
    }
}
