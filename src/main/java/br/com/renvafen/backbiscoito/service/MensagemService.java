/*
 * Passes Mensagem list, lookup, save, delete and existence checks straight to MensagemRepository,
 * with no validation of its own. buscarMensagemPorId yields an empty Optional when the id has no
 * row, and existeMensagem lets callers check before deleting.
 */
package br.com.renvafen.backbiscoito.service;

import br.com.renvafen.backbiscoito.model.Mensagem;
import br.com.renvafen.backbiscoito.repository.MensagemRepository;

import java.util.List;
import java.util.Optional;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class MensagemService {
    
	@Autowired
    private MensagemRepository mensagemRepository;

    public List<Mensagem> listarMensagens() {
        return mensagemRepository.findAll();
    }

    public Optional<Mensagem> buscarMensagemPorId(Long id) {
        return mensagemRepository.findById(id);
    }

    public Mensagem salvarMensagem(Mensagem mensagem) {
        return mensagemRepository.save(mensagem);
    }

    public void deletarMensagem(Long id) {
        mensagemRepository.deleteById(id);
    }

    public boolean existeMensagem(Long id) {
        return mensagemRepository.existsById(id);
    }
}
