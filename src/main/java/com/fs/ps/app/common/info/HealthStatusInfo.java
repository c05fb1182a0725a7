/*
 * Holds the reported state of one outside service, as CustomRestClient.getHealth returns it;
 * toBuilder copies it to change single fields.
 */
package com.fs.ps.app.common.info;

import java.time.LocalDateTime;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder(toBuilder = true)
@NoArgsConstructor
@AllArgsConstructor
public class HealthStatusInfo {

    private String serviceName;

    private String status;

    private LocalDateTime lastSeenTime;

    private String error;
}
