/*
 * Builds the Feign proxy for the device endpoints against the configured API URL. The encoder and
 * decoder share one ObjectMapper with Java time support, and every outgoing request passes through
 * an interceptor that adds an OAuth2 bearer token. The interceptor is wired from the injected
 * properties, the single-registration repository and the authorized client manager, so those beans
 * must exist before this bean is created, which constructor injection ensures.
 */
package com.zenriren.management.client.config;

import com.zenriren.management.client.client.DeviceControllerClient;
import com.zenriren.management.client.config.properties.ZenriRenManagementApiClientProperties;
import com.zenriren.management.client.interceptor.FeignRequestInterceptor;
import com.zenriren.management.client.manager.ZenriRenManagementClientRegistrationManager;
import com.zenriren.management.client.manager.ZenriRenManagementOAuth2AuthorizedClientManager;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.datatype.jsr310.JavaTimeModule;

import feign.Feign;
import feign.jackson.JacksonDecoder;
import feign.jackson.JacksonEncoder;

import lombok.RequiredArgsConstructor;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
@RequiredArgsConstructor
public class ZenriRenManagementApiAutoConfiguration {

    private final ZenriRenManagementApiClientProperties clientProperties;
    private final ZenriRenManagementClientRegistrationManager clientRegistrationManager;
    private final ZenriRenManagementOAuth2AuthorizedClientManager authServerOAuth2AuthorizedClientManager;

    @Bean
    public DeviceControllerClient dpDeviceControllerClient() {
        ObjectMapper objectMapper = createObjectMapper();

        return Feign.builder()
            .encoder(new JacksonEncoder(objectMapper))
            .decoder(new JacksonDecoder(objectMapper))
            .requestInterceptor(createFeignRequestInterceptor())
            .target(DeviceControllerClient.class, clientProperties.getApiUrl());
    }

    private FeignRequestInterceptor createFeignRequestInterceptor() {
        return new FeignRequestInterceptor(
            clientProperties,
            authServerOAuth2AuthorizedClientManager.getAuthorizedClientManager(),
            clientRegistrationManager
        );
    }

    /**
     * JavaTimeModule lets Jackson read and write java.time types such as Instant or LocalDateTime;
     * without it such fields in responses would fail to decode.
     */
    private ObjectMapper createObjectMapper() {
        return new ObjectMapper()
            .registerModule(new JavaTimeModule());
    }
}
