package br.com.renvafen.backbiscoito.service;

import br.com.renvafen.backbiscoito.model.QrCodeResponse;
import br.com.renvafen.backbiscoito.model.Usuario;
import br.com.renvafen.backbiscoito.repository.UsuarioRepository;

import java.security.SecureRandom;
import java.util.List;
import java.util.Optional;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.crypto.bcrypt.BCryptPasswordEncoder;
import org.springframework.stereotype.Service;

@Service
public class UsuarioService {

	@Autowired
	private UsuarioRepository usuarioRepository;

	@Autowired
	private AsaasIntegrationService asaasIntegrationService;

	@Autowired
	private EmailService emailService;

	public List<Usuario> listarUsuarios() {
		return usuarioRepository.findAll();
	}

	public Optional<Usuario> buscarUsuarioPorId(Long id) {
		return usuarioRepository.findById(id);
	}

	public Usuario salvarUsuario(Usuario usuario) {
		return usuarioRepository.save(usuario);
	}

	public void deletarUsuario(Long id) {
		usuarioRepository.deleteById(id);
	}

	public boolean existeUsuario(Long id) {
		return usuarioRepository.existsById(id);
	}

	/**
	 * The first save assigns the id; the status is then set to PAGO and saved again. A failed
	 * welcome mail does not undo the registration, because sendWelcomeEmail only logs errors.
	 */
	public Usuario cadastrarUsuario(Usuario usuario) throws Exception {
		// Salvar o usuário primeiro no banco de dados
		Usuario savedUser = usuarioRepository.save(usuario);

		// Atualizar o status de pagamento para "PAGO"
		savedUser.setStatusPagamento("PAGO");
		savedUser = usuarioRepository.save(savedUser);

		// Enviar e-mail de boas-vindas
		emailService.sendWelcomeEmail(savedUser.getEmail(), savedUser.getNome());

		return savedUser;
	}

	public void solicitarResetSenha(String email) throws Exception {
		// findByEmail returns UserDetails, so the cast assumes every stored principal is a
		// Usuario.
		Usuario usuario = (Usuario) usuarioRepository.findByEmail(email);
		if (usuario != null) {
			String resetCode = generateResetCode();
			// Stored as an int. 0 means no pending reset, and generated codes never take that
			// value.
			usuario.setResetCode(Integer.parseInt(resetCode));
			usuarioRepository.save(usuario);

			emailService.sendPasswordResetEmail(email, usuario.getNome(), resetCode);
		} else {
			throw new Exception("E-mail não encontrado");
		}
	}

	private String generateResetCode() {
		SecureRandom random = new SecureRandom();
		int code = random.nextInt(900000) + 100000; // Gera um número aleatório entre 100000 e 999999
		return String.valueOf(code);
	}

	/**
	 * Returns true only when a non-zero resetCode matches the stored one. Any failed attempt for a
	 * known e-mail clears the code, so each code allows a single try.
	 */
	public boolean alterarSenha(String email, int resetCode, String novaSenha) throws Exception {
		Usuario usuario = (Usuario) usuarioRepository.findByEmail(email);
		// O código 0 indica que não há redefinição pendente
		if (usuario != null && resetCode != 0 && usuario.getResetCode() == resetCode) {
			// Criptografar a nova senha
			String encryptedPassword = new BCryptPasswordEncoder().encode(novaSenha);

			usuario.setSenha(encryptedPassword);
			usuario.setResetCode(0); // Resetar o código após a alteração da senha
			usuarioRepository.save(usuario);
			return true;
		}
		if (usuario != null) {
			usuario.setResetCode(0); // Um código errado invalida a redefinição; é preciso pedir outro código
			usuarioRepository.save(usuario);
		}
		return false;
	}

	// Cria o cliente na Asaas se ainda não existir, gera a cobrança PIX e guarda o payload do QR Code
	public QrCodeResponse gerarCobrancaPix(Usuario usuario) throws Exception {
		// A null or empty idAsaas means no Asaas customer exists yet. The new id is saved at once,
		// so a later failure does not lead to a second customer.
		if (usuario.getIdAsaas() == null || usuario.getIdAsaas().isEmpty()) {
			usuario.setIdAsaas(asaasIntegrationService.criarClienteAsaas(usuario));
			usuarioRepository.save(usuario);
		}
		// gerarCobranca stores the codPagamento that obterQrCodePix needs, so these two calls
		// cannot be swapped.
		asaasIntegrationService.gerarCobranca(usuario);
		QrCodeResponse qrCode = asaasIntegrationService.obterQrCodePix(usuario);
		// Only the payload is stored; the image is returned but not saved.
		usuario.setQrCode(qrCode.getPayload());
		usuarioRepository.save(usuario);
		return qrCode;
	}
}
