/*
 * Service layer for feedback, feedback templates and feedback requests. Feedback calls are methods
 * on the bean itself. Template and request calls live in two inner classes; the constructor stores
 * their instances in static fields and static getters hand them out, so code without the bean can
 * reach them. These inner objects read the outer bean's injected repositories at call time. Saves
 * pass their errors on to the caller, and the filtered request listing goes through the custom SQL
 * repository rather than the CRUD one.
 */
package com.fs.ps.app.domain.repository.service;

import com.fs.ps.app.domain.model.feedback.FeedbackModel;
import com.fs.ps.app.domain.model.feedback.FeedbackRequestModel;
import com.fs.ps.app.domain.model.feedback.FeedbackTemplateModel;
import com.fs.ps.app.domain.repository.reactive.FeedbackRepository;
import com.fs.ps.app.domain.repository.reactive.feedback.IFeedbackCurdRepository;
import com.fs.ps.app.domain.repository.reactive.feedback.IFeedbackRequestCurdRepository;
import com.fs.ps.app.domain.repository.reactive.feedback.IFeedbackTemplateCurdRepository;

import java.time.LocalDateTime;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import org.apache.commons.collections4.CollectionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.transaction.reactive.TransactionalOperator;

import reactor.core.publisher.Flux;
import reactor.core.publisher.Mono;

@Component
public class FeedbackRepositoryService extends BaseRepositoryService {
    private static final Logger log = LoggerFactory.getLogger(FeedbackRepositoryService.class);
    @Autowired
    private IFeedbackTemplateCurdRepository feedbackTemplateCurdRepository;
    @Autowired
    private IFeedbackCurdRepository feedbackCurdRepository;
    @Autowired
    private FeedbackRepository feedbackRepository;
    @Autowired
    private IFeedbackRequestCurdRepository feedbackRequestCurdRepository;
    @Autowired
    private TransactionalOperator transactionalOperator;

    /**
     * These fields are static but assigned in the instance constructor, so each construction
     * replaces them and they stay null until the first instance exists.
     */
    private static TemplateOperations templateOperations;
    private static RequestOperations requestOperations;

    public FeedbackRepositoryService() {
        // Field injection happens after the constructor, but the inner objects touch the
        // repositories only when their methods run, so calls made after the bean is initialised
        // see the injected repositories.
        templateOperations = new FeedbackRepositoryService.TemplateOperations();
        requestOperations = new FeedbackRepositoryService.RequestOperations();
    }

    @Transactional
    public Mono<FeedbackModel> save(FeedbackModel feedbackModel) {
        return feedbackCurdRepository
                .save(feedbackModel);
    }

    public Mono<FeedbackModel> findById(Long id) {
        return feedbackCurdRepository
                .findById(id);
    }

    public Flux<FeedbackModel> listAll() {
        return feedbackCurdRepository
                .findAll();
    }

    public Flux<FeedbackModel> list(FeedbackTemplateModel.Type type, Long itemId) {
        // With an item id the list is narrowed to that item within the type; a null item id lists
        // every feedback of the type.
        if (Objects.nonNull(itemId)) return feedbackCurdRepository
                .findByTypeAndItemId(type, itemId);

        return feedbackCurdRepository
                .findByType(type);
    }

    public Flux<FeedbackModel> listAllActive(Boolean isActive) {
        return feedbackCurdRepository
                .findByActive(isActive);
    }


    public Mono<Void> removeById(Long id) {
        return feedbackCurdRepository
                .removeById(id);
    }

    public static TemplateOperations getTemplateOperations() {
        return templateOperations;
    }

    public static RequestOperations getRequestOperations() {
        return requestOperations;
    }

    /**
     * Inner non-static class, so each instance is bound to the outer bean that created it and uses
     * that bean's template repository.
     */
    public class TemplateOperations {
        @Transactional
        public Mono<FeedbackTemplateModel> save(FeedbackTemplateModel feedbackTemplateModel) {
            return feedbackTemplateCurdRepository
                    .save(feedbackTemplateModel);
        }

        public Mono<FeedbackTemplateModel> findById(Long itemId) {
            return feedbackTemplateCurdRepository
                    .findById(itemId);
        }

        public Flux<FeedbackTemplateModel> listAll() {
            return feedbackTemplateCurdRepository
                    .findAll();
        }

        public Flux<FeedbackTemplateModel> list(FeedbackTemplateModel.Type type) {
            return feedbackTemplateCurdRepository
                    .findByType(type);
        }

        public Flux<FeedbackTemplateModel> list(Set<Long> templateIds) {
            // A null or empty id set returns an empty stream without querying.
            if (CollectionUtils.isEmpty(templateIds)) return Flux.empty();

            return feedbackTemplateCurdRepository
                    .findByIdIn(templateIds);
        }

        public Mono<Void> removeById(Long id) {
            return feedbackTemplateCurdRepository
                    .removeById(id);
        }
    }

    /**
     * Inner non-static class bound to the outer bean. Request saves, lookups and deletes go
     * through the CRUD repository, while list goes through the custom SQL repository.
     */
    public class RequestOperations {
        @Transactional
        public Mono<FeedbackRequestModel> save(FeedbackRequestModel feedbackRequestModel) {
            return feedbackRequestCurdRepository
                    .save(feedbackRequestModel);
        }

        /**
         * A failure surfaces as an error on the Flux. This object is not a Spring proxy, so the
         * batch runs in a transaction through the outer bean's operator: a failing row rolls back
         * the rows saved before it.
         */
        public Flux<FeedbackRequestModel> saveAll(List<FeedbackRequestModel> feedbackRequestModels) {
            return feedbackRequestCurdRepository
                    .saveAll(feedbackRequestModels)
                    .as(transactionalOperator::transactional);
        }

        public Mono<FeedbackRequestModel> findById(Long itemId) {
            return feedbackRequestCurdRepository
                    .findById(itemId);
        }

        public Flux<FeedbackRequestModel> findByFeedbackId(Long feedbackId) {
            return feedbackRequestCurdRepository
                    .findByFeedbackId(feedbackId);
        }

        public Mono<Void> removeById(Long id) {
            return feedbackRequestCurdRepository
                    .removeById(id);
        }

        public Mono<Void> removeByFeedbackId(Long feedbackId) {
            // Deletes requests by their parent feedback id rather than by their own id.
            return feedbackRequestCurdRepository
                    .removeByFeedbackId(feedbackId);
        }

        /**
         * Returns requests joined with their feedback fields, created within the inclusive window,
         * and only when the feedback is active, not a draft, not recurring and not deleted.
         */
        public Flux<FeedbackRequestModel.FeedbackRequestInfo> list(FeedbackTemplateModel.Type type,
                                                    LocalDateTime startDate,
                                                    LocalDateTime endDate) {
            return feedbackRepository.getFeedbackRequests(type, startDate, endDate);
        }
    }
}
