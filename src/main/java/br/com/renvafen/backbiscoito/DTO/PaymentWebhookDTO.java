/*
 * Holds the payment part of an incoming payment webhook body, bound from JSON through its setters.
 * Only the payment id and status are kept; the event field in the body has no property here.
 */
package br.com.renvafen.backbiscoito.DTO;

// Corpo do webhook de pagamento da Asaas: {"event": ..., "payment": {"id": ..., "status": ...}}
public class PaymentWebhookDTO {
    private Payment payment;

    public Payment getPayment() {
        return payment;
    }

    public void setPayment(Payment payment) {
        this.payment = payment;
    }

    /**
     * Nested so the JSON object under payment binds to it; status carries strings such as RECEIVED
     * or OVERDUE.
     */
    public static class Payment {
        private String id;
        private String status;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getStatus() {
            return status;
        }

        public void setStatus(String status) {
            this.status = status;
        }
    }
}
