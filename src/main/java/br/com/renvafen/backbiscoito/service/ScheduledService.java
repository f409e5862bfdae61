/*
 * Once a day, clears the mensagem field of every user and writes them all back with a single
 * saveAll call.
 */
package br.com.renvafen.backbiscoito.service;

import br.com.renvafen.backbiscoito.model.Usuario;
import br.com.renvafen.backbiscoito.repository.UsuarioRepository;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.stereotype.Service;

@Service
public class ScheduledService {

    @Autowired
    private UsuarioRepository usuarioRepository;

    /**
     * Spring's six-field cron: second, minute and hour all zero, every day, in the server's
     * default time zone.
     */
    @Scheduled(cron = "0 0 0 * * *") // Executa diariamente à meia-noite
    public void clearUserMessages() {
        List<Usuario> usuarios = usuarioRepository.findAll();
        for (Usuario usuario : usuarios) {
            usuario.setMensagem(null); // Limpa a mensagem
        }
        usuarioRepository.saveAll(usuarios); // Salva todos os usuários atualizados
        System.out.println("Mensagens dos usuários foram resetadas.");
    }
}
