/*
 * Delegates Testador CRUD to TestadorRepository without added rules. Lookups by id or email return
 * an Optional that is empty when no tester matches, and existeTestador reports whether the id
 * exists.
 */
package br.com.renvafen.backbiscoito.service;

import br.com.renvafen.backbiscoito.model.Testador;
import br.com.renvafen.backbiscoito.repository.TestadorRepository;

import java.util.List;
import java.util.Optional;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class TestadorService {

	@Autowired
	private TestadorRepository testadorRepository;

	public List<Testador> listarTestadores() {
		return testadorRepository.findAll();
	}

	public Optional<Testador> buscarTestadorPorId(Long id) {
		return testadorRepository.findById(id);
	}

	public Testador salvarTestador(Testador testador) {
		return testadorRepository.save(testador);
	}

	public void deletarTestador(Long id) {
		testadorRepository.deleteById(id);
	}
	
	public boolean existeTestador(Long id) {
		return testadorRepository.existsById(id);
	}

	/**
	 * Email matching follows whatever TestadorRepository.findByEmail does; no trimming or case
	 * folding happens here.
	 */
	public Optional<Testador> buscarPorEmail(String email) {
		return testadorRepository.findByEmail(email);
	}

}
