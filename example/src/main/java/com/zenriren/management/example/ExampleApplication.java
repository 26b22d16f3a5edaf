/*
 * Boots a Spring application with the management API client enabled and registers a runner that,
 * once the context is up, prints each device's serial and creation time, then fetches and prints
 * one device per program argument.
 */
package com.zenriren.management.example;

import com.zenriren.management.client.annotation.EnableZenriRenManagementApiClient;
import com.zenriren.management.client.client.DeviceControllerClient;
import com.zenriren.management.client.model.http.response.device.DeviceResponse;

import org.springframework.boot.ApplicationArguments;
import org.springframework.boot.ApplicationRunner;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.context.annotation.Bean;

/**
 * Prints every device, then looks up each serial given as a program argument.
 */
@SpringBootApplication
@EnableZenriRenManagementApiClient
public class ExampleApplication {

    public static void main(String[] args) {
        SpringApplication.run(ExampleApplication.class, args);
    }

    @Bean
    ApplicationRunner printDevices(DeviceControllerClient deviceControllerClient) {
        return (ApplicationArguments args) -> {
            deviceControllerClient.getAllDevices().forEach(ExampleApplication::print);
            // Only non-option arguments count, so switches such as --key=value meant for Spring
            // are skipped, and each serial costs one more client call.
            for (String serial : args.getNonOptionArgs()) {
                print(deviceControllerClient.findBySerial(serial));
            }
        };
    }

    private static void print(DeviceResponse device) {
        System.out.println(device.getSerial() + " " + device.getCreatedAt());
    }
}
