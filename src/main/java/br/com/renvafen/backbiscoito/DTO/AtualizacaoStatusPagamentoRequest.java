/*
 * Mutable request body that pairs a payment code with the status it should move to, with both
 * fields filled through the setters.
 */
package br.com.renvafen.backbiscoito.DTO;

public class AtualizacaoStatusPagamentoRequest {
    private String codPagamento;
    private String novoStatus;

    public String getCodPagamento() {
        return codPagamento;
    }

    public void setCodPagamento(String codPagamento) {
        this.codPagamento = codPagamento;
    }

    public String getNovoStatus() {
        return novoStatus;
    }

    public void setNovoStatus(String novoStatus) {
        this.novoStatus = novoStatus;
    }
}
