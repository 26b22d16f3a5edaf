/*
 * Binds the client settings under the configured prefix: the API base URL plus a nested
 * authentication block, which is created eagerly so getAuthentication() is non-null unless a
 * setter replaces it.
 */
package com.zenriren.management.client.config.properties;

import jakarta.validation.constraints.NotEmpty;

import java.util.Arrays;
import java.util.List;

import lombok.Getter;
import lombok.Setter;

import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.context.annotation.Configuration;
import org.springframework.validation.annotation.Validated;

@Getter
@Setter
@Validated
@Configuration
@ConfigurationProperties(prefix = "device-park-management-api-client")
public class ZenriRenManagementApiClientProperties {
    private String apiUrl;
    private Authentication authentication = new Authentication();

    @Getter
    @Setter
    @Validated
    public static class Authentication {
        @NotEmpty private String issuerUri;

        @NotEmpty private String clientId;

        @NotEmpty private String clientSecret;

        /**
         * With these defaults only issuer URI, client id and secret must be supplied; the
         * registration id ties this block to the stored ClientRegistration and to the
         * interceptor's lookup.
         */
        @NotEmpty private String registrationId = "device-park-auth-client";

        @NotEmpty private String authorizationGrantType = "client_credentials";

        @NotEmpty private List<String> scope = Arrays.asList("openid");
    }
}
