/*
 * Feign contract for the device endpoints; the builder in the auto-configuration turns it into a
 * proxy against the configured API URL.
 */
package com.zenriren.management.client.client;

import com.zenriren.management.client.model.http.response.device.DeviceResponse;

import feign.Headers;
import feign.Param;
import feign.RequestLine;

import java.util.List;

public interface DeviceControllerClient {

    @RequestLine("GET /api/devices")
    @Headers("Content-Type: application/json")
    List<DeviceResponse> getAllDevices();

    /**
     * The {serial} placeholder is filled from the argument, and Jackson decodes the JSON body into
     * one DeviceResponse.
     */
    @RequestLine("GET /api/devices/serial/{serial}")
    @Headers("Content-Type: application/json")
    DeviceResponse findBySerial(@Param("serial") String serial);
}
