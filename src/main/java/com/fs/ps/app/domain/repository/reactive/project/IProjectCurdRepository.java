/*
 * Reactive CRUD access to projects in fs_project_model, with the search and hard delete of
 * ReactiveQueries.ProjectQueries.
 */
package com.fs.ps.app.domain.repository.reactive.project;

import com.fs.ps.app.domain.model.project.ProjectModel;
import com.fs.ps.app.domain.repository.query.ReactiveQueries;

import org.springframework.data.r2dbc.repository.Query;
import org.springframework.data.repository.reactive.ReactiveCrudRepository;
import org.springframework.stereotype.Repository;

import reactor.core.publisher.Flux;
import reactor.core.publisher.Mono;

@Repository
public interface IProjectCurdRepository extends ReactiveCrudRepository<ProjectModel, Long> {

    /**
     * The search text reaches the query unchanged, so any wildcard or pattern handling is up to
     * the query text.
     */
    @Query(ReactiveQueries.ProjectQueries.searchQuery)
    Flux<ProjectModel> searchProjects(String searchQuery);

    /**
     * Separate from the inherited deleteById; the Mono completes empty after the statement runs.
     */
    @Query(ReactiveQueries.ProjectQueries.removeQuery)
    Mono<Void> removeById(Long itemId);
}
