/*
 * Lets Spring Security look up accounts by email: the login name is passed to findByEmail, and the
 * stored user is returned as UserDetails.
 */
package br.com.renvafen.backbiscoito.service;

import br.com.renvafen.backbiscoito.repository.UsuarioRepository;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.core.userdetails.UserDetails;
import org.springframework.security.core.userdetails.UserDetailsService;
import org.springframework.security.core.userdetails.UsernameNotFoundException;
import org.springframework.stereotype.Service;

@Service
public class AuthorizationService implements UserDetailsService {
	
	@Autowired
	UsuarioRepository repository;

	@Override
	public UserDetails loadUserByUsername(String username) throws UsernameNotFoundException {
		UserDetails usuario = repository.findByEmail(username);
		// A missing user is reported by exception rather than null, as the UserDetailsService
		// contract requires.
		if (usuario == null) {
			throw new UsernameNotFoundException("Usuário não encontrado");
		}
		return usuario;
	}

}
