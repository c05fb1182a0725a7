/*
 * Reactive CRUD access to holidays in fs_holiday_model, with lookups by holiday date range (and
 * location) and the hard delete of ReactiveQueries.HolidayQueries. The date bounds come as
 * "yyyy-MM-dd HH:mm:ss" strings (DateUtils), so they are bound into SQL as they are: a derived
 * query would convert them to LocalDateTime and fail on that format.
 */
package com.fs.ps.app.domain.repository.reactive.hrms;

import com.fs.ps.app.domain.model.HolidayModel;
import com.fs.ps.app.domain.repository.query.ReactiveQueries;

import org.springframework.data.r2dbc.repository.Query;
import org.springframework.data.repository.reactive.ReactiveCrudRepository;
import org.springframework.stereotype.Repository;

import reactor.core.publisher.Flux;
import reactor.core.publisher.Mono;

@Repository
public interface IHolidayCrudRepository extends ReactiveCrudRepository<HolidayModel, Long> {

    @Query("select * from fs_holiday_model where holidayDate between :startDate and :endDate")
    Flux<HolidayModel> findByHolidayDateBetween(String startDate, String endDate);

    @Query("select * from fs_holiday_model where holidayDate between :startDate and :endDate and locations = :locations")
    Mono<HolidayModel> findByHolidayDateBetweenAndLocations(String startDate, String endDate, String locations);

    @Query(ReactiveQueries.HolidayQueries.removeQuery)
    Mono<Void> removeById(Long itemId);
}
