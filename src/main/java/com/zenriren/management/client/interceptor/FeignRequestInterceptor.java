/*
 * Feign interceptor that attaches an OAuth2 client-credentials bearer token to every outgoing
 * request. For each request it looks up the ClientRegistration by the configured registration id,
 * asks the authorized client manager for a token through a short-lived helper and sets the
 * Authorization header. Each failure path is logged and returns without the header, so the request
 * is still sent and the outcome depends on how the server treats an unauthenticated call.
 */
package com.zenriren.management.client.interceptor;

import com.zenriren.management.client.config.properties.ZenriRenManagementApiClientProperties;
import com.zenriren.management.client.manager.ZenriRenManagementClientRegistrationManager;
import com.zenriren.management.client.manager.OAuthClientCredentialsFeignManager;

import feign.RequestInterceptor;
import feign.RequestTemplate;

import lombok.RequiredArgsConstructor;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.security.oauth2.client.OAuth2AuthorizedClientManager;
import org.springframework.security.oauth2.client.registration.ClientRegistration;
import org.springframework.security.oauth2.client.registration.ClientRegistrationRepository;

@RequiredArgsConstructor
public class FeignRequestInterceptor implements RequestInterceptor {
    private static final Logger log = LoggerFactory.getLogger(FeignRequestInterceptor.class);

    private final ZenriRenManagementApiClientProperties clientProperties;
    private final OAuth2AuthorizedClientManager authorizedClientManager;
    private final ZenriRenManagementClientRegistrationManager clientRegistrationManager;

    @Override
    public void apply(RequestTemplate request) {
        if (authorizedClientManager == null) {
            log.error("Authorized client manager is null. Skipping request header modification.");
            return;
        }

        ClientRegistrationRepository clientRegistrationRepository = clientRegistrationManager.getClientRegistrationRepository();
        // The id comes from properties, the same value the registration manager used to build the
        // repository, so the lookup only misses if those diverge.
        ClientRegistration clientRegistration = clientRegistrationRepository.findByRegistrationId(clientProperties.getAuthentication().getRegistrationId());
        if (clientRegistration == null) {
            log.error("ClientRegistration not found for registrationId: {}", clientProperties.getAuthentication().getRegistrationId());
            return;
        }

        try {
            OAuthClientCredentialsFeignManager feignManager = new OAuthClientCredentialsFeignManager(authorizedClientManager, clientRegistration);
            // The header value is 'Bearer ' followed by the raw token string.
            request.header("Authorization", String.format("Bearer %s", feignManager.getAccessToken()));
        } catch (Exception e) {
            log.error("Failed to obtain access token", e);
        }
    }
}
