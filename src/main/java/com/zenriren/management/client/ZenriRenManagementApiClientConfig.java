/*
 * Spring configuration that component-scans the whole client package and registers the bundled
 * YAML file from the classpath as a property source, read through the given factory.
 */
package com.zenriren.management.client;

import com.zenriren.management.client.config.YamlPropertySourceFactory;

import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.PropertySource;

@Configuration
@ComponentScan(basePackages = "com.zenriren.management.client")
@PropertySource(
    value = "classpath:dp-management-api-client-config.yml",
    factory = YamlPropertySourceFactory.class
)
public class ZenriRenManagementApiClientConfig {
}
