// Stand-in for the Asaas payment API (billing, not reachable here), for local runs only.
// JDK only: java stubs/AsaasStub.java [port]   (default port 8090; point asaas.api.url at http://localhost:PORT/api/v3)
// Holds customers and payments in memory. It never marks a payment received: only a call to the
// program's POST /webhook/payment does that.

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

/**
 * Serves customer creation, Pix payment creation and QR code lookups over HTTP, keeping customer
 * names and payment values in memory, keyed by ids that share one counter.
 */
public class AsaasStub {

    private static final Map<String, String> customers = new ConcurrentHashMap<>();
    private static final Map<String, String> paymentValues = new ConcurrentHashMap<>();
    private static final AtomicInteger sequence = new AtomicInteger();
    private static final Pattern QR_CODE_PATH = Pattern.compile(".*/payments/([^/]+)/pixQrCode");

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8090;
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", AsaasStub::handle);
        server.start();
        System.out.println("Asaas stand-in on http://localhost:" + port + "/api/v3");
    }

    private static void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String method = exchange.getRequestMethod();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        Matcher qrCode = QR_CODE_PATH.matcher(path);
        // Any access_token value passes in this stub, while Asaas rejects a key it does not
        // recognise.
        if (exchange.getRequestHeaders().getFirst("access_token") == null) {
            send(exchange, 401, "{\"errors\":[{\"code\":\"invalid_access_token\",\"description\":\"access_token missing\"}]}");
        } else if (method.equals("POST") && path.endsWith("/customers")) {
            String cpfCnpj = field(body, "cpfCnpj");
            if (!validCpfCnpj(cpfCnpj)) {
                send(exchange, 400, "{\"errors\":[{\"code\":\"invalid_cpfCnpj\",\"description\":\"O CPF/CNPJ informado é inválido.\"}]}");
                return;
            }
            String id = "cus_" + sequence.incrementAndGet();
            customers.put(id, field(body, "name"));
            send(exchange, 200, "{\"id\":\"" + id + "\",\"name\":\"" + customers.get(id) + "\",\"cpfCnpj\":\"" + cpfCnpj + "\"}");
        } else if (method.equals("POST") && path.endsWith("/payments")) {
            String customer = field(body, "customer");
            if (customer == null || !customers.containsKey(customer)) {
                send(exchange, 400, "{\"errors\":[{\"code\":\"invalid_customer\",\"description\":\"Cliente inexistente.\"}]}");
                return;
            }
            String id = "pay_" + sequence.incrementAndGet();
            paymentValues.put(id, field(body, "value"));
            // billingType always comes back as PIX here, whatever the request asked for, unlike
            // Asaas, which uses the requested type.
            send(exchange, 200, "{\"id\":\"" + id + "\",\"customer\":\"" + customer + "\",\"billingType\":\"PIX\",\"value\":"
                    + paymentValues.get(id) + ",\"status\":\"PENDING\"}");
        } else if (method.equals("GET") && qrCode.matches()) {
            String value = paymentValues.get(qrCode.group(1));
            if (value == null) {
                send(exchange, 404, "{\"errors\":[{\"code\":\"not_found\",\"description\":\"Cobrança não encontrada.\"}]}");
                return;
            }
            // The payload is a plain marker string rather than the Pix copy-and-paste code that
            // Asaas returns, and the image is a blank 1x1 PNG rather than a QR code.
            String payload = "PIX|" + qrCode.group(1) + "|" + value;
            send(exchange, 200, "{\"encodedImage\":\"" + blankPng() + "\",\"payload\":\"" + payload + "\"}");
        } else {
            send(exchange, 404, "{\"errors\":[{\"code\":\"not_found\",\"description\":\"Recurso não encontrado.\"}]}");
        }
    }

    // Reads a top-level string or number field from a flat JSON object
    private static String field(String json, String name) {
        Matcher m = Pattern.compile("\"" + name + "\"\\s*:\\s*\"?([^\",}]*)").matcher(json);
        return m.find() ? m.group(1).trim() : null;
    }

    private static boolean validCpfCnpj(String value) {
        String digits = value == null ? "" : value.replaceAll("\\D", "");
        if (digits.length() == 11) {
            return checkDigits(digits, new int[] {10, 9, 8, 7, 6, 5, 4, 3, 2}, new int[] {11, 10, 9, 8, 7, 6, 5, 4, 3, 2});
        }
        if (digits.length() == 14) {
            return checkDigits(digits, new int[] {5, 4, 3, 2, 9, 8, 7, 6, 5, 4, 3, 2}, new int[] {6, 5, 4, 3, 2, 9, 8, 7, 6, 5, 4, 3, 2});
        }
        return false;
    }

    // Both check digits, each as 11 minus the weighted sum mod 11 (0 when that is 10 or 11); all-equal digits are refused
    private static boolean checkDigits(String digits, int[] firstWeights, int[] secondWeights) {
        if (digits.chars().distinct().count() == 1) {
            return false;
        }
        return digitFor(digits, firstWeights) == digits.charAt(firstWeights.length) - '0'
                && digitFor(digits, secondWeights) == digits.charAt(secondWeights.length) - '0';
    }

    private static int digitFor(String digits, int[] weights) {
        int sum = 0;
        for (int i = 0; i < weights.length; i++) {
            sum += (digits.charAt(i) - '0') * weights[i];
        }
        int digit = 11 - sum % 11;
        return digit >= 10 ? 0 : digit;
    }

    private static String blankPng() throws IOException {
        BufferedImage image = new BufferedImage(1, 1, BufferedImage.TYPE_INT_RGB);
        image.setRGB(0, 0, 0xFFFFFF);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return Base64.getEncoder().encodeToString(out.toByteArray());
    }

    private static void send(HttpExchange exchange, int status, String json) throws IOException {
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }
}
