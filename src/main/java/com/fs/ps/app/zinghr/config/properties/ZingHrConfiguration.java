/*
 * Settings of the ZingHR leave API, bound from the "zinghr" prefix of the application
 * configuration: the host, the leave transactions path, the subscription name and token sent in
 * each request, and a switch that turns the integration off (no request is sent when disabled).
 */
package com.fs.ps.app.zinghr.config.properties;

import lombok.Data;

import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.context.annotation.Configuration;

@Data
@Configuration
@ConfigurationProperties(prefix = "zinghr")
public class ZingHrConfiguration {

	private String host;

	private String leaveApiPath;

	private String subscriptionName;

	private String token;

	private boolean enabled;
}
