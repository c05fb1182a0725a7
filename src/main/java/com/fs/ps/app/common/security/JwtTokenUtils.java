/*
 * JWT helper bean. It is injected into services, but none of them calls anything on it yet, so it
 * has no members.
 */
package com.fs.ps.app.common.security;

import org.springframework.stereotype.Component;

@Component
public class JwtTokenUtils {
}
