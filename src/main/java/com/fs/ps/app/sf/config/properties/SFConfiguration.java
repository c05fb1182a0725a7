/*
 * Settings of the SalesForce accounts API, bound from the "salesforce" prefix of the application
 * configuration: the host, the accounts path and a switch that turns the integration off (no
 * request is sent when disabled).
 */
package com.fs.ps.app.sf.config.properties;

import lombok.Data;

import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.context.annotation.Configuration;

@Data
@Configuration
@ConfigurationProperties(prefix = "salesforce")
public class SFConfiguration {

	private String host;

	private String accountsApiPath;

	private boolean enabled;
}
