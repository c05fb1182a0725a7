package com.fs.ps.app.common.client;

import com.fs.ps.app.common.info.HealthStatusInfo;
import reactor.core.publisher.Mono;

/**
 * A REST client of an outside service that can report whether the service answers.
 */
public interface CustomRestClient {

    Mono<HealthStatusInfo> getHealth();

    String getServiceName();
}
