/*
 * Marker annotation for an application's configuration class; placing it imports the client
 * configuration, which pulls in the scanned beans and the bundled YAML property defaults.
 */
package com.zenriren.management.client.annotation;

import com.zenriren.management.client.ZenriRenManagementApiClientConfig;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.springframework.context.annotation.Import;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
@Import(ZenriRenManagementApiClientConfig.class)
public @interface EnableZenriRenManagementApiClient {
}
