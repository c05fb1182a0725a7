/*
 * Sends leave-transaction queries to the ZingHR host over a pooled reactive WebClient with
 * timeouts, and reuses that call as a health probe. The constructor builds the client once from
 * the injected configuration. getAllLeaves posts a request to the configured leave path. getHealth
 * sends a fixed probe request through getAllLeaves and maps the outcome to an UP or FAILED status.
 * When the configuration is disabled, no request is sent and both calls complete empty.
 */
package com.fs.ps.app.zinghr.rest;

import com.fs.ps.app.common.client.CustomRestClient;
import com.fs.ps.app.common.info.HealthStatusInfo;
import com.fs.ps.app.common.util.DateUtils;
import com.fs.ps.app.zinghr.config.properties.ZingHrConfiguration;
import com.fs.ps.app.zinghr.rest.request.EmployeeleavetransactionRequest;
import com.fs.ps.app.zinghr.rest.response.EmployeeLeaveTransactionResponse;

import io.netty.channel.ChannelOption;
import io.netty.handler.timeout.ReadTimeoutHandler;
import io.netty.handler.timeout.WriteTimeoutHandler;

import java.time.Duration;
import java.util.Date;
import java.util.Objects;

import org.springframework.http.HttpHeaders;
import org.springframework.http.MediaType;
import org.springframework.http.client.reactive.ReactorClientHttpConnector;
import org.springframework.stereotype.Service;
import org.springframework.web.reactive.function.client.ExchangeStrategies;
import org.springframework.web.reactive.function.client.WebClient;
import org.springframework.web.util.DefaultUriBuilderFactory;

import reactor.core.publisher.Mono;
import reactor.netty.http.client.HttpClient;
import reactor.netty.resources.ConnectionProvider;

/*
 * Description: ZingHrRestClient is a class where all the rest client code is
 *              present 
 */

@Service
public class ZingHrRestClient implements CustomRestClient {
	
	public static final String GRANT_TYPE = "grant_type";
	public static final String CLIENT_ID = "client_id";
	public static final String CLIENT_SECRET = "client_secret";
	public static final String USERNAME = "username";
	public static final String PASSWORD = "password";
	public static final String AUTHORIZATION = "Authorization";
	public static final String BEARER = "Bearer ";
	public static final String Q = "q";

	private final WebClient webClient;
	private final ZingHrConfiguration configuration;

	public ZingHrRestClient(WebClient.Builder webClientBuilder, ZingHrConfiguration configuration) {

		// Up to 100 pooled connections. The -1 leaves the queue of callers waiting for a
		// connection unbounded. Idle connections close after 60 seconds, any connection is retired
		// after 5 minutes, and a background sweep runs every 60 seconds.
		ConnectionProvider pool = ConnectionProvider.builder("zing-pool").maxConnections(100)
				.pendingAcquireMaxCount(-1).maxIdleTime(Duration.ofSeconds(60)).maxLifeTime(Duration.ofMinutes(5))
				.evictInBackground(Duration.ofSeconds(60)).build();

		// A connect attempt fails after 10 seconds and a response must start within 150 seconds.
		// The 180-second read and write handlers close a channel that then stays silent, and
		// wiretap turns on traffic logging.
		HttpClient httpClient = HttpClient.create(pool).option(ChannelOption.CONNECT_TIMEOUT_MILLIS, 10000)
				.responseTimeout(Duration.ofSeconds(150)) // response timeout
				.doOnConnected(conn -> conn.addHandlerLast(new ReadTimeoutHandler(180)).addHandlerLast(
						new WriteTimeoutHandler(180))) // read/write timeout
				.compress(true).wiretap(true); // accept and decompress gzip

		this.configuration = configuration;

		// With encoding turned off, the configured leave path is sent exactly as written, so any
		// escaping must already be in it.
		DefaultUriBuilderFactory factory = new DefaultUriBuilderFactory(configuration.getHost());
		factory.setEncodingMode(DefaultUriBuilderFactory.EncodingMode.NONE);

		// Response bodies are buffered in memory up to 32 * 1024 * 1024 = 33,554,432 bytes; a
		// larger body fails the decode with an error.
		this.webClient = webClientBuilder.baseUrl(configuration.getHost()).uriBuilderFactory(factory)
				.clientConnector(new ReactorClientHttpConnector(httpClient)) // pooled connector with timeouts
				.defaultHeader(HttpHeaders.ACCEPT, MediaType.APPLICATION_JSON_VALUE)
				.defaultHeader(HttpHeaders.CONTENT_TYPE, MediaType.APPLICATION_JSON_VALUE)
				.exchangeStrategies(ExchangeStrategies.builder()
						.codecs(c -> c.defaultCodecs().maxInMemorySize(32 * 1024 * 1024)).build()) // 32MB buffer
				.build();
	}
	
	
	public Mono<EmployeeLeaveTransactionResponse> getAllLeaves(EmployeeleavetransactionRequest employeeleavetransactionRequest) {
		// The empty Mono emits nothing, so any mapping done by callers is skipped rather than
		// given null.
		if (configuration.isEnabled()) {
			// retrieve() turns a 4xx or 5xx reply into an error signal instead of a body.
			return webClient.post()
							.uri(configuration.getLeaveApiPath())
							.bodyValue(employeeleavetransactionRequest)
							.retrieve()
							.bodyToMono(EmployeeLeaveTransactionResponse.class);
		}
		return Mono.empty();
	}

	@Override
	public Mono<HealthStatusInfo> getHealth() {
		HealthStatusInfo healthStatus = HealthStatusInfo.builder().serviceName(getServiceName()).build();
		healthStatus.setStatus("CHECKING");
		// The probe queries the fixed employee code 100000 with the configured subscription and
		// token and no dates, so the request leaves the date keys out of its JSON.
		return getAllLeaves(EmployeeleavetransactionRequest.builder()
								.subscriptionName(configuration.getSubscriptionName())
								.employeeCode("100000")
								.token(configuration.getToken())
								.build())
				.map(employeeLeaveTransactionResponse -> {
					// UP needs a decoded body with a non-null message, and it records the current
					// time as last seen. A body without a message yields FAILED with no error
					// text.
					if (Objects.nonNull(employeeLeaveTransactionResponse)
							&& Objects.nonNull(employeeLeaveTransactionResponse.getMessage()))
						return healthStatus.toBuilder().lastSeenTime(DateUtils.toLocalDateTime(new Date())).status("UP")
								.build();
					return healthStatus.toBuilder().status("FAILED").build();
				}).onErrorReturn(healthStatus.toBuilder().status("FAILED")
						.error("Zing Hr Connection Error").build());
	}

	@Override
	public String getServiceName() {
		return "ZingHR Service";
	}
}
