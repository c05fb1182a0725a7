/*
 * Exercises the employee repository service against the database for employees, attendance,
 * holidays, account activation keys and app configs: rows are saved through the service, read back
 * by its finders and removed. Caching is shown by reading a row once and waiting with Awaitility
 * until the CacheManager holds it. The row is then changed with plain SQL, and the service must
 * still return the old value. Failing saves must end with DataAccessException and leave every
 * affected table empty.
 */
package com.fs.ps.app.domain;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;
import static org.assertj.core.api.Assertions.tuple;
import static org.awaitility.Awaitility.await;

import com.fs.ps.app.IntegrationTestBase;
import com.fs.ps.app.common.appconfig.ConfigType;
import com.fs.ps.app.domain.model.AccountsActivationModel;
import com.fs.ps.app.domain.model.AppConfigModel;
import com.fs.ps.app.domain.model.AttendanceModel;
import com.fs.ps.app.domain.model.EmployeeModel;
import com.fs.ps.app.domain.model.HolidayModel;
import com.fs.ps.app.domain.repository.CacheManager;
import com.fs.ps.app.domain.repository.service.EmployeeRepositoryService;

import java.time.LocalDateTime;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.dao.DataAccessException;

import reactor.core.publisher.Flux;

class EmployeeRepositoryServiceTest extends IntegrationTestBase {

    /**
     * JAN is every employee's join date and the created date of E1, E3 and E4, and lies before the
     * invoice cut-off; MAR lies after it and is every last-modified date and E2's created date.
     */
    private static final LocalDateTime JAN = LocalDateTime.of(2024, 1, 10, 9, 0);
    private static final LocalDateTime MAR = LocalDateTime.of(2024, 3, 10, 9, 0);

    @Autowired
    private EmployeeRepositoryService service;
    @Autowired
    private CacheManager cacheManager;

    /**
     * Saves an employee whose name equals its code and whose email is built from it, so assertions
     * can use either; team, active, deleted and created date vary per call.
     */
    private EmployeeModel employee(String code, long team, boolean active, boolean deleted, LocalDateTime created) {
        return service.save(EmployeeModel.builder().empCode(code).email(code + "@x.example").name(code)
                .userTeamId(team).active(active).location("Pune").testUser(false).extLeaveSyncEnabled(true).dateOfJoin(JAN).deleted(deleted).createdDate(created).lastModifiedDate(MAR)
                .build()).block();
    }

    private static List<String> codes(Flux<EmployeeModel> employees) {
        return employees.map(EmployeeModel::getEmpCode).collectList().block();
    }

    @Test
    void employeesAreStoredFoundCachedAndDeleted() {
        EmployeeModel e1 = employee("E1", 10, true, false, JAN);
        EmployeeModel e2 = employee("E2", 20, true, false, MAR);
        EmployeeModel e3 = employee("E3", 10, false, false, JAN);
        employee("E4", 10, true, true, JAN);

        // Team 10 holds E1, E3 and E4; the deleted E4 is dropped while the inactive E3 is kept.
        assertThat(codes(service.findEmployeeByTeamIds(List.of(10L)))).containsExactlyInAnyOrder("E1", "E3");
        assertThat(codes(service.findAllEmployeesByCodes(List.of("E1", "E2")))).containsExactlyInAnyOrder("E1", "E2");
        assertThat(codes(service.findAllEmployeesByCodes(List.of()))).isEmpty();
        assertThat(service.findEmployeeByEmail("E2@x.example").block()).isEqualTo(e2);
        // The active lookup gives E1 and E2: E3 is inactive, and E4, though active, is deleted.
        assertThat(service.findAllActiveEmployees(true).map(EmployeeModel::getName).collectList().block())
                .containsExactlyInAnyOrder("E1", "E2");
        // created before the cut-off and active, or left (inactive/deleted) after it
        assertThat(codes(service.getEmployeesForInvoice("2024-02-01 00:00:00")))
                .containsExactlyInAnyOrder("E1", "E3", "E4");

        // a row read once from the database is then served from the cache
        Long id = databaseClient.sql("INSERT INTO fs_employee_model (name, active) VALUES ('Old', 1)")
                .filter(s -> s.returnGeneratedValues("id")).map(row -> row.get("id", Long.class)).one().block();
        // The row was inserted with plain SQL, so this first read goes to the database and fills
        // the cache.
        assertThat(service.findById(id).block().getName()).isEqualTo("Old");
        // Waits until the cached entry is present, so that the update below comes after the cache
        // holds the old name.
        await().until(() -> cacheManager.getEmployeeAsync(id).get() != null);
        databaseClient.sql("UPDATE fs_employee_model SET name = 'New' WHERE id = " + id).then().block();
        // Still the old name: the read is answered from the cache, not from the updated row.
        assertThat(service.findById(id).block().getName()).isEqualTo("Old");
        assertThat(service.findById(e1.getId()).block().getEmail()).isEqualTo("E1@x.example");

        // e3 was cached by its save: the delete evicts it
        service.deleteEmployeeById(e3.getId()).block();
        // After the delete the lookup yields an empty result, which block turns into null, so no
        // cached copy is returned.
        assertThat(service.findById(e3.getId()).block()).isNull();
        // Five rows existed (four saved, one inserted); removing E3 leaves four, and that count
        // includes the deleted-flagged E4.
        assertThat(service.findAllEmployees().count().block()).isEqualTo(4);
    }

    @Test
    void attendanceHolidaysAndAccountActivation() {
        LocalDateTime day = LocalDateTime.of(2024, 5, 6, 0, 0);
        AttendanceModel first = service.save(AttendanceModel.builder().employeeId(1L).userTeamId(10L).markTime(day).build()).block();
        service.save(AttendanceModel.builder().employeeId(1L).userTeamId(10L).markTime(day.plusDays(1)).build()).block();
        service.save(AttendanceModel.builder().employeeId(2L).userTeamId(20L).markTime(day.plusHours(5)).build()).block();
        // The window runs from midnight to 23:00 of the same day, so employee 1's next-day mark
        // falls outside it and only the first mark is found.
        LocalDateTime end = day.withHour(23);
        assertThat(service.findAttendance(1L, day, end).collectList().block())
                .extracting(AttendanceModel::getId).containsExactly(first.getId());
        // By teams 10 and 20, the first mark and employee 2's mark are found.
        assertThat(service.findAttendance(List.of(10L, 20L), day, end).collectList().block())
                .extracting(AttendanceModel::getEmployeeId).containsExactlyInAnyOrder(1L, 2L);
        service.deleteAttendanceById(first.getId()).block();
        assertThat(service.findAttendance(1L, day, end).collectList().block()).isEmpty();

        HolidayModel diwali = service.save(HolidayModel.builder().name("Diwali").holidayDate(day.plusHours(1)).locations("Pune").build()).block();
        service.save(HolidayModel.builder().name("Onam").holidayDate(day.plusHours(2)).locations("Kochi").build()).block();
        service.save(HolidayModel.builder().name("Later").holidayDate(day.plusDays(3)).locations("Pune").build()).block();
        // Holidays one and two hours into the day are in range; the one three days later is not.
        assertThat(service.getHolidays(day, end).map(HolidayModel::getName).collectList().block())
                .containsExactlyInAnyOrder("Diwali", "Onam");
        // Diwali and Later share a location, but only Diwali lies in the window; no holiday has
        // the other location, which yields null.
        assertThat(service.getHolidaysDateAndLocation(day, end, "Pune").block().getId()).isEqualTo(diwali.getId());
        assertThat(service.getHolidaysDateAndLocation(day, end, "Delhi").block()).isNull();
        service.removeHolidayById(diwali.getId()).block();
        assertThat(service.findHolidayById(diwali.getId()).block()).isNull();

        service.save(AccountsActivationModel.builder().identifier("id-1").key("k1").employeeId(7L).expired(false).build()).block();
        // Activation rows are looked up by employee id and identifier together; the same
        // identifier with employee 8 finds nothing.
        assertThat(service.getAccountActivationModel(7L, "id-1").block().getKey()).isEqualTo("k1");
        assertThat(service.getAccountActivationModel(8L, "id-1").block()).isNull();
        service.deleteAccountActivationModel("id-1").block();
        assertThat(service.getAccountActivationModel(7L, "id-1").block()).isNull();
    }

    @Test
    void failedSavesEndWithTheirError() {
        // a mark time past year 9999 and names longer than their columns
        assertThatThrownBy(() -> service.save(AttendanceModel.builder().employeeId(1L).markTime(LocalDateTime.of(10000, 1, 1, 0, 0))
                .build()).block()).isInstanceOf(DataAccessException.class);
        assertThatThrownBy(() -> service.save(AppConfigModel.builder().name("x".repeat(300)).build()).block())
                .isInstanceOf(DataAccessException.class);
        assertThatThrownBy(() -> service.save(HolidayModel.builder().name("x".repeat(300)).build()).block())
                .isInstanceOf(DataAccessException.class);
        // One query sums the row counts of the three tables; zero means none of the failed saves
        // left a row.
        assertThat(databaseClient.sql("SELECT (SELECT COUNT(*) FROM fs_user_attendance_model) + (SELECT COUNT(*) FROM fs_app_config_model)"
                + " + (SELECT COUNT(*) FROM fs_holiday_model)").map(row -> row.get(0, Long.class)).one().block()).isZero();
    }

    @Test
    void appConfigsAreCachedFilteredAndRemoved() {
        // Three configs of one type are saved: old and gone share a category, and gone is flagged
        // deleted.
        AppConfigModel config = service.save(AppConfigModel.builder().name("old").config("{}").type(ConfigType.GENERAL).category("mail").build()).block();
        service.save(AppConfigModel.builder().name("other").type(ConfigType.GENERAL).category("leave").build()).block();
        service.save(AppConfigModel.builder().name("gone").type(ConfigType.GENERAL).category("mail").deleted(true).build()).block();
        Long id = config.getId();

        // The deleted config is left out of both the type lookup and the type-and-category lookup.
        assertThat(service.findAppConfigs(ConfigType.GENERAL).map(AppConfigModel::getName).collectList().block())
                .containsExactlyInAnyOrder("old", "other");
        assertThat(service.findByTypeAndCategory(ConfigType.GENERAL, "mail").collectList().block())
                .extracting(AppConfigModel::getName, AppConfigModel::getType).containsExactly(tuple("old", ConfigType.GENERAL));

        // With true, the lookup may be answered from the cache; this first read fills it, and the
        // wait below makes sure the entry is there before the row changes.
        assertThat(service.findAppConfigById(id, true).block().getConfig()).isEqualTo("{}");
        await().until(() -> cacheManager.getAppConfigAsync(id).get() != null);
        databaseClient.sql("UPDATE fs_app_config_model SET name = 'new' WHERE id = " + id).then().block();
        // The cached read still shows old after the SQL update.
        assertThat(service.findAppConfigById(id, true).block().getName()).isEqualTo("old");
        // With false, the row is read from the database; the wait after it shows that this read
        // also replaces the cached entry with the new name.
        assertThat(service.findAppConfigById(id, false).block().getName()).isEqualTo("new");
        await().until(() -> "new".equals(cacheManager.getAppConfigAsync(id).get().getName()));

        service.removeAppConfig(id).block();
        // After removal, even the cached lookup yields null.
        assertThat(service.findAppConfigById(id, true).block()).isNull();
        // Three configs were saved and one removed, leaving other and the deleted-flagged gone in
        // the count.
        assertThat(service.findAllAppConfigs().count().block()).isEqualTo(2);
    }
}
