/*
 * Reactive CRUD access to tasks in fs_task_model, with the recurrable-task listing, search and
 * hard delete of ReactiveQueries.TaskQueries.
 */
package com.fs.ps.app.domain.repository.reactive.project;

import com.fs.ps.app.domain.model.project.TaskModel;
import com.fs.ps.app.domain.repository.query.ReactiveQueries;

import org.springframework.data.r2dbc.repository.Query;
import org.springframework.data.repository.reactive.ReactiveCrudRepository;
import org.springframework.stereotype.Repository;

import reactor.core.publisher.Flux;
import reactor.core.publisher.Mono;

@Repository
public interface ITaskCurdRepository extends ReactiveCrudRepository<TaskModel, Long> {

    /**
     * Scoped to one project by its id; the query text decides what makes a task recurrable.
     */
    @Query(ReactiveQueries.TaskQueries.findRecurrableTasks)
    Flux<TaskModel> findRecurrableTasks(Long projectId);

    /**
     * Returns TaskModel rows, and the search text reaches the query unchanged.
     */
    @Query(ReactiveQueries.TaskQueries.searchQuery)
    Flux<TaskModel> searchDeliverables(String searchQuery);

    /**
     * Separate from the inherited deleteById; the Mono completes empty once it has run.
     */
    @Query(ReactiveQueries.TaskQueries.removeQuery)
    Mono<Void> removeById(Long itemId);
}
