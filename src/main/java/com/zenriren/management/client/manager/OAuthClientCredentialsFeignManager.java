/*
 * Runs one client-credentials authorization for a given registration and returns the raw access
 * token string, throwing IllegalStateException when no authorized client or token comes back.
 */
package com.zenriren.management.client.manager;

import org.springframework.security.oauth2.client.OAuth2AuthorizeRequest;
import org.springframework.security.oauth2.client.OAuth2AuthorizedClient;
import org.springframework.security.oauth2.client.OAuth2AuthorizedClientManager;
import org.springframework.security.oauth2.client.registration.ClientRegistration;
import org.springframework.security.oauth2.core.OAuth2AccessToken;

public class OAuthClientCredentialsFeignManager {

    private final OAuth2AuthorizedClientManager authorizedClientManager;
    private final ClientRegistration clientRegistration;

    public OAuthClientCredentialsFeignManager(OAuth2AuthorizedClientManager authorizedClientManager, ClientRegistration clientRegistration) {
        this.authorizedClientManager = authorizedClientManager;
        this.clientRegistration = clientRegistration;
    }

    public String getAccessToken() {
        // The principal is a fixed name, so every call for this registration maps to the same
        // stored authorized client and the manager can reuse a cached token until it expires.
        OAuth2AuthorizeRequest authorizeRequest = OAuth2AuthorizeRequest.withClientRegistrationId(clientRegistration.getRegistrationId())
            .principal("dp-management-api-feign-client-service")
            .build();

        OAuth2AuthorizedClient authorizedClient = authorizedClientManager.authorize(authorizeRequest);

        // A null here means no client could be authorized; throwing lets the caller log it instead
        // of sending the header 'Bearer null'.
        if(authorizedClient == null) {
            throw new IllegalStateException("Client credentials flow failed, authorizedClient is null");
        }
        OAuth2AccessToken accessToken = authorizedClient.getAccessToken();
        if(accessToken == null) {
            throw new IllegalStateException("AccessToken is null");
        }

        return accessToken.getTokenValue();
    }
}
