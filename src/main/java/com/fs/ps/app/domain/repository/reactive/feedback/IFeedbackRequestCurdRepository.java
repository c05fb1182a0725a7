/*
 * Reactive CRUD access to feedback requests in fs_feedback_request_model, looked up and deleted
 * by their parent feedback id, plus the hard delete of ReactiveQueries.FeedbackRequestQueries.
 */
package com.fs.ps.app.domain.repository.reactive.feedback;

import com.fs.ps.app.domain.model.feedback.FeedbackRequestModel;
import com.fs.ps.app.domain.repository.query.ReactiveQueries;

import org.springframework.data.r2dbc.repository.Query;
import org.springframework.data.repository.reactive.ReactiveCrudRepository;
import org.springframework.stereotype.Repository;

import reactor.core.publisher.Flux;
import reactor.core.publisher.Mono;

@Repository
public interface IFeedbackRequestCurdRepository extends ReactiveCrudRepository<FeedbackRequestModel, Long> {

    Flux<FeedbackRequestModel> findByFeedbackId(Long feedbackId);

    Mono<Void> removeByFeedbackId(Long feedbackId);

    @Query(ReactiveQueries.FeedbackRequestQueries.removeQuery)
    Mono<Void> removeById(Long itemId);
}
