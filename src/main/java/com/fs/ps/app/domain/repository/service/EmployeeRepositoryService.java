/*
 * Acts as a facade over the employee, attendance, app-config, holiday and account-activation
 * repositories, with a cache in front of employee and app-config reads. Employee and config
 * lookups try the cache first, fall back to the database, and write what they find back to the
 * cache. Employee saves refresh the cache entry, while config saves and deletes and employee
 * deletes evict it. Attendance, holiday and config saves replace errors by emitting the input
 * model, and date-range queries turn LocalDateTime values into strings with DateUtils before
 * querying.
 */
package com.fs.ps.app.domain.repository.service;

import com.fs.ps.app.common.appconfig.ConfigType;
import com.fs.ps.app.common.util.DateUtils;
import com.fs.ps.app.domain.model.AccountsActivationModel;
import com.fs.ps.app.domain.model.AppConfigModel;
import com.fs.ps.app.domain.model.AttendanceModel;
import com.fs.ps.app.domain.model.EmployeeModel;
import com.fs.ps.app.domain.model.HolidayModel;
import com.fs.ps.app.domain.repository.CacheManager;
import com.fs.ps.app.domain.repository.reactive.hrms.IAccountActivationCrudRepository;
import com.fs.ps.app.domain.repository.reactive.hrms.IAppConfigCrudRepository;
import com.fs.ps.app.domain.repository.reactive.hrms.IAttendanceCrudRepository;
import com.fs.ps.app.domain.repository.reactive.hrms.IEmployeeCrudRepository;
import com.fs.ps.app.domain.repository.reactive.hrms.IHolidayCrudRepository;

import java.time.LocalDateTime;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Transactional;

import reactor.core.publisher.Flux;
import reactor.core.publisher.Mono;

@Component
public class EmployeeRepositoryService extends BaseRepositoryService {
    private static final Logger log = LoggerFactory.getLogger(EmployeeRepositoryService.class);
    @Autowired
    private IEmployeeCrudRepository employeeCrudRepository;
    @Autowired
    private IAccountActivationCrudRepository accountActivationCrudRepository;
    @Autowired
    private IAttendanceCrudRepository attendanceCrudRepository;
    @Autowired
    private IAppConfigCrudRepository appConfigCrudRepository;
    @Autowired
    private IHolidayCrudRepository holidayCrudRepository;
    @Autowired
    private CacheManager cacheManager;

    /**
     * After the write, the returned entity is put into the cache asynchronously under its id, so a
     * later findById sees the saved state without a database read.
     */
    @Transactional
    public Mono<EmployeeModel> save(EmployeeModel employeeModelReq) {
        log.info("Save or update employee details : id {}", employeeModelReq.getId());
        return employeeCrudRepository
                .save(employeeModelReq)
                .doOnSuccess(savedEmployee -> cacheManager.putAsync(savedEmployee.getId(), savedEmployee))
                .map(employeeModel -> employeeModel);
    }

    /**
     * The cache entry is evicted only after the delete completes without error; a failed delete
     * leaves the config cached.
     */
    public Mono<Void> removeAppConfig(Long configId) {
        return appConfigCrudRepository
                .removeById(configId)
                .doOnSuccess(response -> cacheManager.removeAppConfig(configId));
    }

    /**
     * The cache future is created lazily on each subscription, and the repository lookup runs only
     * if the cache yields nothing. Whatever is found, from cache or database, is written back to
     * the cache, so a cache hit is stored again. An unknown id gives an empty Mono and caches
     * nothing.
     */
    public Mono<EmployeeModel> findById(Long id) {
        return Mono.fromCompletionStage(() -> cacheManager.getEmployeeAsync(id))
                .switchIfEmpty(employeeCrudRepository
                        .findById(id)
                        .switchIfEmpty(Mono.empty())
                )
                .doOnNext(employeeModel -> cacheManager.putAsync(employeeModel.getId(), employeeModel))
                .map(employeeModel -> employeeModel);
    }

    public Flux<EmployeeModel> findEmployeeByTeamIds(List<Long> userTeamIds) {
        return employeeCrudRepository
                .findByTeamIds(userTeamIds);
    }

    public Flux<EmployeeModel> getEmployeesForInvoice(final String invoiceCutOffDate) {
        return employeeCrudRepository
                .getEmployeesForInvoice(invoiceCutOffDate);
    }

    public Flux<EmployeeModel> findAllActiveEmployees(Boolean isActive) {
        return employeeCrudRepository
                .findByActive(isActive);
    }

    public Flux<EmployeeModel> findAllEmployees() {
        return employeeCrudRepository
                .findAll();
    }

    public Flux<EmployeeModel> findAllEmployees(List<Long> employeeIds) {
        return employeeCrudRepository
                .findAllById(employeeIds);
    }

    public Flux<EmployeeModel> findAllEmployeesByCodes(List<String> employeeCodes) {
        // A null or empty code list returns an empty stream without running a query.
        if (CollectionUtils.isEmpty(employeeCodes)) return Flux.empty();

        return employeeCrudRepository
                .findAllByEmpCodeIn(employeeCodes);
    }

    /**
     * On a successful delete the employee is also evicted from the cache, so findById cannot serve
     * the removed record.
     */
    public Mono<Void> deleteEmployeeById(Long id) {
        return employeeCrudRepository
                .removeById(id)
                .doOnSuccess(employeeModel -> cacheManager.removeEmployee(id));
    }

    public Mono<Void> deleteAttendanceById(Long id) {
        return attendanceCrudRepository
                .removeById(id);
    }

    public Mono<EmployeeModel> findEmployeeByEmail(String email) {
        return employeeCrudRepository
                .findByEmail(email);
    }

    /**
     * A save error reaches the caller as the error signal.
     */
    @Transactional
    public Mono<AttendanceModel> save(AttendanceModel attendanceModel) {
        return attendanceCrudRepository
                .save(attendanceModel);
    }

    /**
     * The bounds are converted to strings by DateUtils before they are passed to the repository
     * query; the overload below does the same for a list of teams.
     */
    public Flux<AttendanceModel> findAttendance(Long employeeId,
                                                LocalDateTime startDate,
                                                LocalDateTime endDate) {
        return attendanceCrudRepository
                .findAttendance(employeeId,
                        DateUtils.toStringDateTime(startDate),
                        DateUtils.toStringDateTime(endDate)
                );
    }

    public Flux<AttendanceModel> findAttendance(List<Long> userTeamIds,
                                                LocalDateTime startDate,
                                                LocalDateTime endDate) {
        return attendanceCrudRepository
                .findAttendance(userTeamIds,
                        DateUtils.toStringDateTime(startDate),
                        DateUtils.toStringDateTime(endDate)
                );
    }

    /**
     * Errors reach the caller, and nothing is evicted then. After a successful save the cache
     * entry for the input's id is evicted, so the next cached read reloads the config from the
     * database.
     */
    @Transactional
    public Mono<AppConfigModel> save(AppConfigModel appConfigModel) {
        log.info("Save or update app config details : id {}", appConfigModel.getId());
        return appConfigCrudRepository
                .save(appConfigModel)
                .doOnNext(savedAppConfig -> cacheManager
                        .removeAppConfig(appConfigModel.getId())
                );
    }

    /**
     * isCache must be non-null because it is unboxed. Passing false skips the cache read, but the
     * database path still writes the result into the cache.
     */
    public Mono<AppConfigModel> findAppConfigById(Long configId, Boolean isCache) {
        if (!isCache) return findAppConfigById(configId);

        return Mono.fromCompletionStage(() -> cacheManager.getAppConfigAsync(configId))
                .switchIfEmpty(findAppConfigById(configId))
                .map(appConfigModel -> appConfigModel);
    }

    /**
     * Database read that fills the cache on a hit; an unknown id gives an empty Mono and caches
     * nothing.
     */
    private Mono<AppConfigModel> findAppConfigById(Long configId) {
        return appConfigCrudRepository
                .findById(configId)
                .doOnNext(appConfig -> cacheManager.putAsync(appConfig.getId(), appConfig))
                .map(appConfigModel -> appConfigModel);
    }

    /**
     * Deleted configs are dropped in memory after the type query, not in SQL.
     */
    public Flux<AppConfigModel> findAppConfigs(ConfigType type) {
        return appConfigCrudRepository
                .findByType(type)
                .filter(appConfigModel -> !appConfigModel.getDeleted());
    }

    public Flux<AppConfigModel> findAllAppConfigs() {
        return appConfigCrudRepository
                .findAll();
    }

    public Flux<AppConfigModel> findByTypeAndCategory(ConfigType type, String category) {
        // The enum is passed as its toString text here, while findAppConfigs passes the enum value
        // itself.
        return appConfigCrudRepository.findByTypeAndCategory(type.toString(), category);
    }

    public Mono<Void> removeHolidayById(Long id) {
        return holidayCrudRepository
                .removeById(id);
    }

    public Mono<HolidayModel> findHolidayById(Long id) {
        return holidayCrudRepository.findById(id);
    }

    public Flux<HolidayModel> getHolidays(LocalDateTime startDate, LocalDateTime endDate) {
        return holidayCrudRepository
                .findByHolidayDateBetween(DateUtils.toStringDateTime(startDate),
                        DateUtils.toStringDateTime(endDate));
    }

    /**
     * As with the other saves here, a failure reaches the caller as the error signal.
     */
    public Mono<HolidayModel> save(HolidayModel holidayModel) {
        return holidayCrudRepository
                .save(holidayModel);
    }

    /**
     * The range bounds are converted to strings as in the other date queries, and the result is a
     * single holiday held in a Mono rather than a stream.
     */
    public Mono<HolidayModel> getHolidaysDateAndLocation(LocalDateTime startDate, LocalDateTime endDate,
                                                         String location) {
        return holidayCrudRepository.findByHolidayDateBetweenAndLocations(
                DateUtils.toStringDateTime(startDate),
                DateUtils.toStringDateTime(endDate),
                location);
    }

    public Mono<AccountsActivationModel> save(AccountsActivationModel accountsActivationModel) {
        return accountActivationCrudRepository
                .save(accountsActivationModel);
    }

    public Mono<AccountsActivationModel> getAccountActivationModel(
            Long userId,
            String identifier
    ) {
        // The argument order is swapped on the way through: the repository takes the identifier
        // first, then the employee id.
        return accountActivationCrudRepository
                .findByIdentifierAndEmployeeId(identifier, userId);
    }

    public Mono<Void> deleteAccountActivationModel(String identifier) {
        return accountActivationCrudRepository
                .removeByIdentifier(identifier);
    }
}
