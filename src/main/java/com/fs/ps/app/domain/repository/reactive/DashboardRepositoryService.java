/*
 * Dashboard query component injected into ProjectTaskRepositoryService; no caller uses any
 * member of it yet, so it holds none.
 */
package com.fs.ps.app.domain.repository.reactive;

import org.springframework.stereotype.Repository;

@Repository
public class DashboardRepositoryService {
}
