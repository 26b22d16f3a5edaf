/*
 * Wraps Spring Security's service-based authorized client manager, built over the shared
 * registration repository with an in-memory store of authorized clients, and exposes it for the
 * Feign interceptor.
 */
package com.zenriren.management.client.manager;

import org.springframework.security.oauth2.client.AuthorizedClientServiceOAuth2AuthorizedClientManager;
import org.springframework.security.oauth2.client.InMemoryOAuth2AuthorizedClientService;
import org.springframework.security.oauth2.client.OAuth2AuthorizedClientManager;
import org.springframework.security.oauth2.client.OAuth2AuthorizedClientService;
import org.springframework.security.oauth2.client.registration.ClientRegistrationRepository;
import org.springframework.stereotype.Component;

@Component
public class ZenriRenManagementOAuth2AuthorizedClientManager {

    private final OAuth2AuthorizedClientManager authorizedClientManager;

    public ZenriRenManagementOAuth2AuthorizedClientManager(ZenriRenManagementClientRegistrationManager clientRegistrationManager) {
        ClientRegistrationRepository clientRegistrationRepository = clientRegistrationManager.getClientRegistrationRepository();

        OAuth2AuthorizedClientService authorizedClientService = new InMemoryOAuth2AuthorizedClientService(clientRegistrationRepository);
        // This manager type works outside an HTTP request context; by default it performs the
        // client-credentials grant and saves the result in the service, so later authorize calls
        // reuse the stored token until it expires.
        this.authorizedClientManager = new AuthorizedClientServiceOAuth2AuthorizedClientManager(clientRegistrationRepository, authorizedClientService);
    }

    public OAuth2AuthorizedClientManager getAuthorizedClientManager() {
        return authorizedClientManager;
    }
}
