/*
 * Checks, once the application has started, that the client settings were really filled in, and
 * stops startup by throwing if not. A setting counts as missing when it is blank or still equals
 * its sample placeholder, so the defaults shipped in the bundled YAML do not pass.
 */
package com.zenriren.management.client.config;

import com.zenriren.management.client.config.properties.ZenriRenManagementApiClientProperties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.boot.context.event.ApplicationStartedEvent;
import org.springframework.context.ApplicationListener;
import org.springframework.stereotype.Component;
import org.springframework.util.StringUtils;

@Component
public class ZenriRenManagementApiConfigValidator implements ApplicationListener<ApplicationStartedEvent> {
    private static final Logger LOG = LoggerFactory.getLogger(ZenriRenManagementApiConfigValidator.class);

    private final ZenriRenManagementApiClientProperties clientProperties;

    public ZenriRenManagementApiConfigValidator(ZenriRenManagementApiClientProperties clientProperties) {
        this.clientProperties = clientProperties;
    }

    @Override
    public void onApplicationEvent(ApplicationStartedEvent event) {
        // Throwing from a started-event listener propagates out of application startup, so a
        // misconfigured client fails fast instead of at the first API call.
        if (isInvalidAuthentication()) {
            LOG.error("ZenriRen Management Api properties are not fully configured. Please configure 'api-url', 'client-id', 'client-secret', and 'issuer-uri' properties in your application configuration.");
            throw new IllegalArgumentException("ZenriRen Management Api properties are not fully configured. Please configure 'api-url', 'client-id', 'client-secret', and 'issuer-uri' properties in your application configuration.");
        }
    }

    private boolean isInvalidAuthentication() {
        ZenriRenManagementApiClientProperties.Authentication authentication = clientProperties.getAuthentication();

        // Each of API URL, client id, issuer URI and client secret is tested for text first and
        // then against its placeholder, so a value of only spaces and a value of exactly
        // '<sample_client_id>' both count as invalid.
        return clientProperties == null
            || authentication == null
            || !StringUtils.hasText(clientProperties.getApiUrl())
            || clientProperties.getApiUrl().equals("<sample_api_url>")
            || !StringUtils.hasText(authentication.getClientId())
            || authentication.getClientId().equals("<sample_client_id>")
            || !StringUtils.hasText(authentication.getIssuerUri())
            || authentication.getIssuerUri().equals("<sample_issuer_uri>")
            || !StringUtils.hasText(authentication.getClientSecret())
            || authentication.getClientSecret().equals("<sample_client_secret>");
    }
}
