/*
 * Reactive CRUD access to project favourites in fs_project_employee_fav_model, deleted by the
 * project-employee pair of ReactiveQueries.FavoritesQueries.
 */
package com.fs.ps.app.domain.repository.reactive.project;

import com.fs.ps.app.domain.model.project.ProjectEmployeeFavRelModel;
import com.fs.ps.app.domain.repository.query.ReactiveQueries;

import org.springframework.data.r2dbc.repository.Query;
import org.springframework.data.repository.reactive.ReactiveCrudRepository;
import org.springframework.stereotype.Repository;

import reactor.core.publisher.Mono;

@Repository
public interface IProjectEmployeeFavRelCurdRepository extends ReactiveCrudRepository<ProjectEmployeeFavRelModel, Long> {

    /**
     * Deletes by the project and employee pair rather than by the favourite row's own id, so a
     * caller does not need to look that row up first; the Mono completes empty once the statement
     * has run.
     */
    @Query(ReactiveQueries.FavoritesQueries.removeQuery)
    Mono<Void> removeByProjectIdAndEmployeeId(Long projectId, Long employeeId);
}
