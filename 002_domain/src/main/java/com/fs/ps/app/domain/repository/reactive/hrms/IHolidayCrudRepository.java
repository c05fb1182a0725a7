/*
 * Reactive CRUD access to holidays in fs_holiday_model, with derived lookups by holiday date
 * range (and location) and the hard delete of ReactiveQueries.HolidayQueries.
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

    Flux<HolidayModel> findByHolidayDateBetween(String startDate, String endDate);

    Mono<HolidayModel> findByHolidayDateBetweenAndLocations(String startDate, String endDate, String locations);

    @Query(ReactiveQueries.HolidayQueries.removeQuery)
    Mono<Void> removeById(Long itemId);
}
