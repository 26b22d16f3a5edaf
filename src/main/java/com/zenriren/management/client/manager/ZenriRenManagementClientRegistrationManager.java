/*
 * Builds, at construction time, the single ClientRegistration for the authorization server from
 * the authentication properties and keeps it in an in-memory repository that the interceptor and
 * the authorized client manager both read.
 */
package com.zenriren.management.client.manager;

import com.zenriren.management.client.config.properties.ZenriRenManagementApiClientProperties;

import org.springframework.security.oauth2.client.registration.ClientRegistration;
import org.springframework.security.oauth2.client.registration.ClientRegistrationRepository;
import org.springframework.security.oauth2.client.registration.InMemoryClientRegistrationRepository;
import org.springframework.security.oauth2.core.AuthorizationGrantType;
import org.springframework.stereotype.Component;

@Component
public class ZenriRenManagementClientRegistrationManager {

    private final InMemoryClientRegistrationRepository clientRegistrationRepository;

    public ZenriRenManagementClientRegistrationManager(ZenriRenManagementApiClientProperties clientProperties) {
        ZenriRenManagementApiClientProperties.Authentication authServerClientProperties = clientProperties.getAuthentication();

        ClientRegistration clientRegistration = ClientRegistration.withRegistrationId(authServerClientProperties.getRegistrationId())
            .clientId(authServerClientProperties.getClientId())
            .clientSecret(authServerClientProperties.getClientSecret())
            .authorizationGrantType(AuthorizationGrantType.CLIENT_CREDENTIALS)
            .issuerUri(authServerClientProperties.getIssuerUri())
            .tokenUri(authServerClientProperties.getIssuerUri() + "/oauth2/token")
            .userInfoUri(authServerClientProperties.getIssuerUri() + "/userinfo")
            .scope(authServerClientProperties.getScope())
            .build();

        // Built once in the constructor, so later changes to the properties object are not seen by
        // the repository.
        this.clientRegistrationRepository = new InMemoryClientRegistrationRepository(clientRegistration);
    }

    public ClientRegistrationRepository getClientRegistrationRepository() {
        return this.clientRegistrationRepository;
    }
}
