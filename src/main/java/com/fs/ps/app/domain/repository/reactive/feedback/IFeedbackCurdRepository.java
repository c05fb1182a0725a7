/*
 * Reactive CRUD access to feedback in fs_feedback_model, with derived lookups by type and item,
 * and the active listing and hard delete of ReactiveQueries.FeedbackQueries.
 */
package com.fs.ps.app.domain.repository.reactive.feedback;

import com.fs.ps.app.domain.model.feedback.FeedbackModel;
import com.fs.ps.app.domain.model.feedback.FeedbackTemplateModel;
import com.fs.ps.app.domain.repository.query.ReactiveQueries;

import org.springframework.data.r2dbc.repository.Query;
import org.springframework.data.repository.reactive.ReactiveCrudRepository;
import org.springframework.stereotype.Repository;

import reactor.core.publisher.Flux;
import reactor.core.publisher.Mono;

@Repository
public interface IFeedbackCurdRepository extends ReactiveCrudRepository<FeedbackModel, Long> {

    Flux<FeedbackModel> findByTypeAndItemId(FeedbackTemplateModel.Type type, Long itemId);

    Flux<FeedbackModel> findByType(FeedbackTemplateModel.Type type);

    @Query(ReactiveQueries.FeedbackQueries.findByActive)
    Flux<FeedbackModel> findByActive(Boolean isActive);

    @Query(ReactiveQueries.FeedbackQueries.removeQuery)
    Mono<Void> removeById(Long itemId);
}
