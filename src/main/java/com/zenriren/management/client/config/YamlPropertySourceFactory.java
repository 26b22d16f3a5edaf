/*
 * Turns a YAML resource named by @PropertySource into a Spring property source by loading it
 * through YamlPropertiesFactoryBean and wrapping the resulting Properties.
 */
package com.zenriren.management.client.config;

import java.util.Properties;

import org.springframework.beans.factory.config.YamlPropertiesFactoryBean;
import org.springframework.core.env.PropertiesPropertySource;
import org.springframework.core.env.PropertySource;
import org.springframework.core.io.support.EncodedResource;
import org.springframework.core.io.support.PropertySourceFactory;

/**
 * Lets @PropertySource load a YAML resource; Spring's YAML loader flattens it into dotted keys.
 */
public class YamlPropertySourceFactory implements PropertySourceFactory {

    @Override
    public PropertySource<?> createPropertySource(String name, EncodedResource encodedResource) {
        YamlPropertiesFactoryBean factory = new YamlPropertiesFactoryBean();
        factory.setResources(encodedResource.getResource());
        Properties properties = factory.getObject();

        // When @PropertySource supplies no name, the resource's description labels the source
        // instead, so it is never registered under a null name.
        return new PropertiesPropertySource(name != null ? name : encodedResource.getResource().getDescription(), properties);
    }
}
