/*
 * Checked exception criarClienteAsaas throws when Asaas rejects a CPF/CNPJ.
 */
package br.com.renvafen.backbiscoito.service;

public class InvalidCpfCnpjException extends Exception {
	public InvalidCpfCnpjException(String message) {
		super(message);
	}
}
