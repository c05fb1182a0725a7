/*
 * Reactive client of the SalesForce accounts API. The constructor builds a pooled WebClient with
 * timeouts from the bound SFConfiguration. getAccounts asks for the accounts changed since a given
 * time (GET <accountsApiPath>?since=yyyy-MM-dd'T'HH:mm:ss) and emits the returned list once; when
 * the integration is disabled nothing is sent and the Flux completes empty.
 */
package com.fs.ps.app.sf.service;

import com.fs.ps.app.sf.config.properties.SFConfiguration;
import com.fs.ps.app.sf.rest.response.ExtAccountsResponse;

import io.netty.channel.ChannelOption;
import io.netty.handler.timeout.ReadTimeoutHandler;
import io.netty.handler.timeout.WriteTimeoutHandler;

import java.time.Duration;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

import org.springframework.http.HttpHeaders;
import org.springframework.http.MediaType;
import org.springframework.http.client.reactive.ReactorClientHttpConnector;
import org.springframework.stereotype.Service;
import org.springframework.web.reactive.function.client.ExchangeStrategies;
import org.springframework.web.reactive.function.client.WebClient;
import org.springframework.web.util.DefaultUriBuilderFactory;

import reactor.core.publisher.Flux;
import reactor.netty.http.client.HttpClient;
import reactor.netty.resources.ConnectionProvider;

@Service
public class SFServiceImpl {

	private static final DateTimeFormatter SINCE_FORMAT = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss");

	private final WebClient webClient;
	private final SFConfiguration configuration;

	public SFServiceImpl(WebClient.Builder webClientBuilder, SFConfiguration configuration) {
		ConnectionProvider pool = ConnectionProvider.builder("sf-pool").maxConnections(20)
				.pendingAcquireMaxCount(-1).maxIdleTime(Duration.ofSeconds(60)).maxLifeTime(Duration.ofMinutes(5))
				.evictInBackground(Duration.ofSeconds(60)).build();

		HttpClient httpClient = HttpClient.create(pool).option(ChannelOption.CONNECT_TIMEOUT_MILLIS, 10000)
				.responseTimeout(Duration.ofSeconds(60))
				.doOnConnected(conn -> conn.addHandlerLast(new ReadTimeoutHandler(90))
						.addHandlerLast(new WriteTimeoutHandler(90)))
				.compress(true);

		this.configuration = configuration;

		DefaultUriBuilderFactory factory = new DefaultUriBuilderFactory(configuration.getHost());
		factory.setEncodingMode(DefaultUriBuilderFactory.EncodingMode.NONE);

		this.webClient = webClientBuilder.baseUrl(configuration.getHost()).uriBuilderFactory(factory)
				.clientConnector(new ReactorClientHttpConnector(httpClient))
				.defaultHeader(HttpHeaders.ACCEPT, MediaType.APPLICATION_JSON_VALUE)
				.exchangeStrategies(ExchangeStrategies.builder()
						.codecs(c -> c.defaultCodecs().maxInMemorySize(32 * 1024 * 1024)).build())
				.build();
	}

	/**
	 * One emission: the accounts changed at or after startTime (all accounts when startTime is
	 * null). A 4xx or 5xx reply becomes an error signal.
	 */
	public Flux<List<ExtAccountsResponse.Account>> getAccounts(LocalDateTime startTime) {
		if (!configuration.isEnabled()) {
			return Flux.empty();
		}
		String uri = configuration.getAccountsApiPath()
				+ (Objects.nonNull(startTime) ? "?since=" + SINCE_FORMAT.format(startTime) : "");
		return webClient.get()
				.uri(uri)
				.retrieve()
				.bodyToMono(ExtAccountsResponse.class)
				.map(response -> Objects.nonNull(response.getAccounts())
						? response.getAccounts() : Collections.<ExtAccountsResponse.Account>emptyList())
				.flux();
	}
}
