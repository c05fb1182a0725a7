/*
 * In-memory cache of employees and app configs by id, filled and read by EmployeeRepositoryService.
 * A get completes with null when the id is not cached, which Mono.fromCompletionStage turns into an
 * empty Mono.
 */
package com.fs.ps.app.domain.repository;

import com.fs.ps.app.domain.model.AppConfigModel;
import com.fs.ps.app.domain.model.EmployeeModel;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import org.springframework.stereotype.Component;

@Component
public class CacheManager {

    private final Map<Long, EmployeeModel> employees = new ConcurrentHashMap<>();

    private final Map<Long, AppConfigModel> appConfigs = new ConcurrentHashMap<>();

    public CompletableFuture<EmployeeModel> getEmployeeAsync(Long id) {
        return CompletableFuture.supplyAsync(() -> employees.get(id));
    }

    public CompletableFuture<AppConfigModel> getAppConfigAsync(Long id) {
        return CompletableFuture.supplyAsync(() -> appConfigs.get(id));
    }

    public CompletableFuture<Void> putAsync(Long id, EmployeeModel employee) {
        return CompletableFuture.runAsync(() -> employees.put(id, employee));
    }

    public CompletableFuture<Void> putAsync(Long id, AppConfigModel appConfig) {
        return CompletableFuture.runAsync(() -> appConfigs.put(id, appConfig));
    }

    public void removeEmployee(Long id) {
        if (id != null) {
            employees.remove(id);
        }
    }

    public void removeAppConfig(Long id) {
        if (id != null) {
            appConfigs.remove(id);
        }
    }
}
