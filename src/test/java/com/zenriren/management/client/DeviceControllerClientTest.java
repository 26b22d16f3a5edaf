/*
 * Tests the device client end to end: each test starts a JDK HTTP server on a free local port that
 * acts as both the OAuth2 token endpoint and the devices API, then boots a non-web Spring context
 * pointed at it through command-line properties. Handlers record every request so tests can check
 * the credentials, grant type and Bearer header sent, and tokenStatus switches the token endpoint
 * between granting and refusing.
 */
package com.zenriren.management.client;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.zenriren.management.client.annotation.EnableZenriRenManagementApiClient;
import com.zenriren.management.client.client.DeviceControllerClient;
import com.zenriren.management.client.model.http.response.device.DeviceResponse;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.boot.SpringBootConfiguration;
import org.springframework.boot.WebApplicationType;
import org.springframework.boot.autoconfigure.EnableAutoConfiguration;
import org.springframework.boot.builder.SpringApplicationBuilder;
import org.springframework.context.ConfigurableApplicationContext;

/**
 * Starts an application that carries the annotation, against a local server that answers both the
 * token endpoint and the devices API.
 */
class DeviceControllerClientTest {
    /**
     * Settings travel as command-line arguments, so each key carries the leading double dash plus
     * the client's property prefix.
     */
    private static final String PREFIX = "--device-park-management-api-client.";
    private static final String DEVICE_A = "{\"serial\":\"SN-1\",\"createdAt\":\"2026-01-02T03:04:05Z\"}";
    private static final String DEVICE_B = "{\"serial\":\"SN-2\",\"createdAt\":\"2026-02-03T04:05:06Z\"}";

    @SpringBootConfiguration
    @EnableAutoConfiguration
    @EnableZenriRenManagementApiClient
    static class Application {
    }

    /**
     * Handlers add entries from server threads while assertions read from the test thread, hence
     * copy-on-write lists.
     */
    private final List<String> tokenRequests = new CopyOnWriteArrayList<>();
    private final List<String> deviceRequests = new CopyOnWriteArrayList<>();
    private HttpServer server;
    private String baseUrl;
    /**
     * Volatile because the test thread sets it and handler threads read it per request; 200
     * returns a token, any other value an invalid_client error.
     */
    private volatile int tokenStatus = 200;

    @BeforeEach
    void startServer() throws IOException {
        // Port 0 lets the OS pick a free port; baseUrl is built from the bound port once the
        // server has started.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/auth/oauth2/token", exchange -> {
            // Drops the six-character "Basic " prefix and decodes the Base64 pair, then
            // URL-decodes it so form-encoded credentials read back as typed, e.g. "device
            // client:s3cret&more".
            String basic = new String(Base64.getDecoder().decode(exchange.getRequestHeaders().getFirst("Authorization").substring(6)), StandardCharsets.UTF_8);
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            tokenRequests.add(URLDecoder.decode(basic, StandardCharsets.UTF_8) + " " + body);
            respond(exchange, tokenStatus, tokenStatus == 200
                ? "{\"access_token\":\"token-123\",\"token_type\":\"Bearer\",\"expires_in\":300}"
                : "{\"error\":\"invalid_client\"}");
        });
        // The context also matches subpaths such as /api/devices/serial/SN-2: only the exact list
        // path gets both devices, any other path gets DEVICE_B, and each request is logged with
        // its Authorization header, or "null" when absent.
        server.createContext("/api/devices", exchange -> {
            String path = exchange.getRequestURI().getPath();
            deviceRequests.add(path + " " + exchange.getRequestHeaders().getFirst("Authorization"));
            respond(exchange, 200, path.equals("/api/devices") ? "[" + DEVICE_A + "," + DEVICE_B + "]" : DEVICE_B);
        });
        server.start();
        baseUrl = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @AfterEach
    void stopServer() {
        server.stop(0);
    }

    /**
     * The length passed to sendResponseHeaders matches the bytes written, and close ends the
     * exchange.
     */
    private static void respond(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }

    private ConfigurableApplicationContext start(String... args) {
        return new SpringApplicationBuilder(Application.class).web(WebApplicationType.NONE).run(args);
    }

    /**
     * The issuer is baseUrl plus /auth, which places the token handler's /auth/oauth2/token path
     * under it.
     */
    private ConfigurableApplicationContext startConfigured(String clientSecret) {
        return start(PREFIX + "api-url=" + baseUrl,
            PREFIX + "authentication.issuer-uri=" + baseUrl + "/auth",
            PREFIX + "authentication.client-id=device client",
            PREFIX + "authentication.client-secret=" + clientSecret);
    }

    @Test
    void listsDevicesAndFindsOneBySerialWithABearerToken() {
        // The id holds a space and the secret an ampersand; the recorded pair shows both survive
        // encoding intact.
        try (ConfigurableApplicationContext context = startConfigured("s3cret&more")) {
            DeviceControllerClient client = context.getBean(DeviceControllerClient.class);

            List<DeviceResponse> devices = client.getAllDevices();
            DeviceResponse device = client.findBySerial("SN-2");

            assertThat(devices).extracting(DeviceResponse::getSerial).containsExactly("SN-1", "SN-2");
            assertThat(devices.get(0).getCreatedAt()).isEqualTo(Instant.parse("2026-01-02T03:04:05Z"));
            assertThat(device.getSerial()).isEqualTo("SN-2");
            assertThat(device.getCreatedAt()).isEqualTo(Instant.parse("2026-02-03T04:05:06Z"));
            // One token request for two API calls shows the first token is reused by the second
            // call.
            assertThat(tokenRequests).hasSize(1);
            assertThat(tokenRequests.get(0)).startsWith("device client:s3cret&more ").contains("grant_type=client_credentials");
            assertThat(deviceRequests).containsExactly("/api/devices Bearer token-123", "/api/devices/serial/SN-2 Bearer token-123");
        }
    }

    @Test
    void startupFailsWhileASettingIsAPlaceholderOrBlank() {
        // With no arguments none of the settings is given, and startConfigured("") leaves only the
        // secret blank; both must fail at startup.
        assertThatThrownBy(() -> start()).isInstanceOf(IllegalArgumentException.class)
            .hasMessageContaining("not fully configured");
        assertThatThrownBy(() -> startConfigured("")).isInstanceOf(IllegalArgumentException.class)
            .hasMessageContaining("not fully configured");
    }

    @Test
    void requestGoesOutWithoutAuthorizationWhenTheTokenIsRefused() {
        tokenStatus = 401;
        try (ConfigurableApplicationContext context = startConfigured("s3cret&more")) {
            assertThat(context.getBean(DeviceControllerClient.class).getAllDevices()).hasSize(2);
            assertThat(tokenRequests).hasSize(1);
            // Even with the token refused, the call still goes out, without an Authorization
            // header, and its two devices still parse.
            assertThat(deviceRequests).containsExactly("/api/devices null");
        }
    }
}
