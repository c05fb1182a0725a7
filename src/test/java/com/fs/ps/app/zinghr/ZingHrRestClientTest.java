/*
 * Checks the client's health probe in three cases: the injected client, a client aimed at a port
 * with no listener, and a disabled client. Extra clients reuse the injected builder and the
 * configured path, subscription and token, so only host and the enabled flag differ.
 */
package com.fs.ps.app.zinghr;

import static org.assertj.core.api.Assertions.assertThat;

import com.fs.ps.app.IntegrationTestBase;
import com.fs.ps.app.common.info.HealthStatusInfo;
import com.fs.ps.app.zinghr.config.properties.ZingHrConfiguration;
import com.fs.ps.app.zinghr.rest.ZingHrRestClient;

import java.net.ServerSocket;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.reactive.function.client.WebClient;

class ZingHrRestClientTest extends IntegrationTestBase {

    @Autowired
    private ZingHrRestClient zingHrRestClient;

    @Autowired
    private ZingHrConfiguration configuration;

    @Autowired
    private WebClient.Builder webClientBuilder;

    /**
     * A new configuration object is built so that the injected bean stays unchanged.
     */
    private ZingHrRestClient client(String host, boolean enabled) {
        ZingHrConfiguration other = new ZingHrConfiguration();
        other.setHost(host);
        other.setLeaveApiPath(configuration.getLeaveApiPath());
        other.setSubscriptionName(configuration.getSubscriptionName());
        other.setToken(configuration.getToken());
        other.setEnabled(enabled);
        return new ZingHrRestClient(webClientBuilder, other);
    }

    @Test
    void healthIsUpWhileTheServiceAnswers() {
        HealthStatusInfo health = zingHrRestClient.getHealth().block();

        assertThat(health.getServiceName()).isEqualTo("ZingHR Service");
        assertThat(health.getStatus()).isEqualTo("UP");
        assertThat(health.getLastSeenTime()).isNotNull();
        assertThat(health.getError()).isNull();
    }

    @Test
    void healthFailsWhenUnreachableAndIsEmptyWhenDisabled() throws Exception {
        int closedPort;
        // Binding port zero lets the operating system pick a free port; the socket closes after
        // this block, so that port has no listener and the connection attempt fails.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }

        HealthStatusInfo health = client("http://localhost:" + closedPort, true).getHealth().block();
        assertThat(health.getStatus()).isEqualTo("FAILED");
        assertThat(health.getError()).isEqualTo("Zing Hr Connection Error");
        assertThat(health.getLastSeenTime()).isNull();

        // A disabled client gives an empty result, so blockOptional returns an empty Optional.
        assertThat(client("http://localhost:" + zingHrPort, false).getHealth().blockOptional()).isEmpty();
    }
}
