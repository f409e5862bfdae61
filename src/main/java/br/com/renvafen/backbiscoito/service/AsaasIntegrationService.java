/*
 * Wraps three Asaas HTTP calls for a Usuario: registering a customer, opening a PIX charge and
 * fetching that charge's QR code. Each call is sent synchronously through the shared HttpClient,
 * and its JSON reply is parsed with the shared ObjectMapper; any status other than 200 throws.
 * gerarCobranca needs the customer id from criarClienteAsaas already set on the user, and it saves
 * the payment id that obterQrCodePix reads, so the calls run in that order.
 */
package br.com.renvafen.backbiscoito.service;

import br.com.renvafen.backbiscoito.model.QrCodeResponse;
import br.com.renvafen.backbiscoito.model.Usuario;
import br.com.renvafen.backbiscoito.repository.UsuarioRepository;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;

@Service
public class AsaasIntegrationService {

	/**
	 * Base URL; each method appends a path that begins with a slash, such as /customers.
	 */
	@Value("${asaas.api.url}")
	private String asaasApiUrl;

	/**
	 * Sent as the access_token header on all three requests.
	 */
	@Value("${asaas.api.token}")
	private String asaasApiToken;

	/**
	 * One client and one mapper are reused by every request instead of being built per call.
	 */
	private final HttpClient httpClient = HttpClient.newHttpClient();
	private final ObjectMapper objectMapper = new ObjectMapper();
	private final UsuarioRepository usuarioRepository;

	@Autowired
	public AsaasIntegrationService(UsuarioRepository usuarioRepository) {
		this.usuarioRepository = usuarioRepository;
	}

	/**
	 * Returns the id Asaas assigns to the new customer, read from the id field of a 200 reply.
	 */
	public String criarClienteAsaas(Usuario usuario) throws Exception {
		// Monta o corpo com o ObjectMapper para escapar os dados do usuário
		ObjectNode body = objectMapper.createObjectNode();
		body.put("name", usuario.getNome());
		body.put("cpfCnpj", usuario.getCpf());
		body.put("notificationDisabled", true);

		HttpRequest request = HttpRequest.newBuilder().uri(URI.create(asaasApiUrl + "/customers"))
				.header("accept", "application/json").header("content-type", "application/json")
				.header("access_token", asaasApiToken)
				.POST(HttpRequest.BodyPublishers.ofString(objectMapper.writeValueAsString(body)))
				.build();

		HttpResponse<String> response = httpClient.send(request, HttpResponse.BodyHandlers.ofString());

		if (response.statusCode() == 200) {
			JsonNode rootNode = objectMapper.readTree(response.body());
			return rootNode.get("id").asText();
		} else if (response.statusCode() == 400) {
			// Tratamento de erro específico
			JsonNode rootNode = objectMapper.readTree(response.body());
			// A 400 reply is scanned for an errors array. The first entry whose code is
			// invalid_cpfCnpj becomes an InvalidCpfCnpjException carrying its description, so
			// callers can tell a rejected document number from other failures.
			if (rootNode.has("errors")) {
				for (JsonNode error : rootNode.get("errors")) {
					if ("invalid_cpfCnpj".equals(error.get("code").asText())) {
						throw new InvalidCpfCnpjException(error.get("description").asText());
					}
				}
			}
			// Any other 400, including one with no errors array, ends in the same generic
			// exception as other statuses, with the raw body attached.
			throw new Exception("Erro ao criar cliente na Asaas: " + response.statusCode() + ", " + response.body());
		} else {
			throw new Exception("Erro ao criar cliente na Asaas: " + response.statusCode() + ", " + response.body());
		}
	}

	public String gerarCobranca(Usuario usuario) throws Exception {
		// Calcular a data de vencimento 2 dias a partir de hoje
		LocalDate vencimento = LocalDate.now().plusDays(2);
		// ISO date pattern, so the due date two days out is sent as four-digit year, month and day
		// joined by hyphens.
		DateTimeFormatter formatter = DateTimeFormatter.ofPattern("yyyy-MM-dd");
		String formattedDueDate = vencimento.format(formatter);

		HttpRequest request = HttpRequest.newBuilder().uri(URI.create(asaasApiUrl + "/payments"))
				.header("accept", "application/json").header("content-type", "application/json")
				.header("access_token", asaasApiToken)
				.POST(HttpRequest.BodyPublishers.ofString("{\"billingType\":\"PIX\",\"customer\":\""
						+ usuario.getIdAsaas() + "\",\"value\":10,\"dueDate\":\"" + formattedDueDate + "\"}"))
				.build();

		HttpResponse<String> response = httpClient.send(request, HttpResponse.BodyHandlers.ofString());

		if (response.statusCode() == 200) {
			JsonNode rootNode = objectMapper.readTree(response.body());
			String paymentId = rootNode.get("id").asText();

			// Atualizar o status de pagamento e o código de pagamento
			usuario.setStatusPagamento("PENDENTE");
			usuario.setCodPagamento(paymentId);
			usuarioRepository.save(usuario);

			return paymentId;
		} else {
			throw new Exception("Erro ao gerar cobrança na Asaas: " + response.statusCode() + ", " + response.body());
		}
	}

	public QrCodeResponse obterQrCodePix(Usuario usuario) throws Exception {
		// The payment id saved by gerarCobranca forms the path, so this only finds a charge after
		// gerarCobranca has run for the user.
		HttpRequest request = HttpRequest.newBuilder()
				.uri(URI.create(asaasApiUrl + "/payments/" + usuario.getCodPagamento() + "/pixQrCode"))
				.header("accept", "application/json").header("access_token", asaasApiToken).GET().build();

		HttpResponse<String> response = httpClient.send(request, HttpResponse.BodyHandlers.ofString());

		if (response.statusCode() == 200) {
			JsonNode rootNode = objectMapper.readTree(response.body());
			String encodedImage = rootNode.get("encodedImage").asText();
			String payload = rootNode.get("payload").asText();

			// Criar o objeto QrCodeResponse
			QrCodeResponse qrCodeResponse = new QrCodeResponse();
			qrCodeResponse.setEncodedImage(encodedImage);
			qrCodeResponse.setPayload(payload);

			return qrCodeResponse;
		} else {
			throw new Exception("Erro ao obter QR Code do PIX: " + response.statusCode() + ", " + response.body());
		}
	}
}
