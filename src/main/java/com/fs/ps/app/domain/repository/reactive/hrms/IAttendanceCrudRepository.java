/*
 * Reactive CRUD access to attendance marks in fs_user_attendance_model, with the queries of
 * ReactiveQueries.AttendanceQueries; date bounds are strings compared in SQL.
 */
package com.fs.ps.app.domain.repository.reactive.hrms;

import com.fs.ps.app.domain.model.AttendanceModel;
import com.fs.ps.app.domain.repository.query.ReactiveQueries;

import java.util.List;

import org.springframework.data.r2dbc.repository.Query;
import org.springframework.data.repository.reactive.ReactiveCrudRepository;
import org.springframework.stereotype.Repository;

import reactor.core.publisher.Flux;
import reactor.core.publisher.Mono;

@Repository
public interface IAttendanceCrudRepository extends ReactiveCrudRepository<AttendanceModel, Long> {

    /**
     * Overloaded with the team variant below: Java picks one at compile time from the first
     * argument's type, so a bare null first argument does not compile because the call is
     * ambiguous.
     */
    @Query(ReactiveQueries.AttendanceQueries.findByEmpIdAndDate)
    Flux<AttendanceModel> findAttendance(Long employeeId, String startDate, String endDate);

    /**
     * Has the same name and bounds as the method above, but is chosen when the first argument is a
     * List of team ids.
     */
    @Query(ReactiveQueries.AttendanceQueries.findByTeam)
    Flux<AttendanceModel> findAttendance(List<Long> teamIds, String startDate, String endDate);

    /**
     * The Mono completes empty once the statement has run.
     */
    @Query(ReactiveQueries.AttendanceQueries.removeQuery)
    Mono<Void> removeById(Long itemId);
}
