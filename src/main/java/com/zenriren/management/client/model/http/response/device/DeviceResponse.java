/*
 * Holds one device's serial and creation instant, as parsed from the API's JSON.
 */
package com.zenriren.management.client.model.http.response.device;

import java.time.Instant;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class DeviceResponse {
    private String serial;

    private Instant createdAt;
}
