/*
 * Reactive CRUD access to feedback templates keyed by a Long id, with a native delete by id and
 * derived lookups by template type and by a set of ids.
 */
package com.fs.ps.app.domain.repository.reactive.feedback;

import com.fs.ps.app.domain.model.feedback.FeedbackTemplateModel;

import java.util.Set;

import org.springframework.data.r2dbc.repository.Query;
import org.springframework.data.repository.reactive.ReactiveCrudRepository;
import org.springframework.stereotype.Repository;

import reactor.core.publisher.Flux;
import reactor.core.publisher.Mono;

@Repository
public interface IFeedbackTemplateCurdRepository extends ReactiveCrudRepository<FeedbackTemplateModel, Long> {

    /**
     * Deletes the row directly by primary key and completes empty, whether or not a row matched.
     */
    @Query("delete  from fs_feedback_template_model where id = :itemId ")
    Mono<Void> removeById(Long itemId);

    Flux<FeedbackTemplateModel> findByType(FeedbackTemplateModel.Type type);

	Flux<FeedbackTemplateModel> findByIdIn(Set<Long> templateIds);
}
