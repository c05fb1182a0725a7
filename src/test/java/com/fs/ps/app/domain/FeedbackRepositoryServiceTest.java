/*
 * Tests the feedback repository service together with the template and request operations it hands
 * out through static getters. Feedback, templates and requests are saved, found, filtered and
 * removed. Each failing save must end with DataAccessException without leaving rows, and in a
 * request batch the earlier rows are rolled back too. The join test saves one live feedback,
 * several that must be excluded, and requests placed around a time window. It then checks the
 * request infos, their parsed feedback data and their split service lines. The last test covers
 * JsonUtils on map text, null and blank input.
 */
package com.fs.ps.app.domain;

import static com.fs.ps.app.domain.model.feedback.FeedbackTemplateModel.Type.PROJECT;
import static com.fs.ps.app.domain.model.feedback.FeedbackTemplateModel.Type.TASK;
import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

import com.fs.ps.app.IntegrationTestBase;
import com.fs.ps.app.domain.model.BaseRepositoryModel;
import com.fs.ps.app.domain.model.feedback.FeedbackModel;
import com.fs.ps.app.domain.model.feedback.FeedbackRequestModel;
import com.fs.ps.app.domain.model.feedback.FeedbackRequestModel.FeedbackRequestInfo;
import com.fs.ps.app.domain.model.feedback.FeedbackRequestModel.Status;
import com.fs.ps.app.domain.model.feedback.FeedbackTemplateModel;
import com.fs.ps.app.domain.repository.service.FeedbackRepositoryService;
import com.fs.ps.app.domain.repository.utils.JsonUtils;

import java.time.LocalDateTime;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.dao.DataAccessException;

class FeedbackRepositoryServiceTest extends IntegrationTestBase {

    private static final LocalDateTime T0 = LocalDateTime.of(2024, 3, 1, 10, 0);

    @Autowired
    private FeedbackRepositoryService service;

    @Autowired
    private JsonUtils jsonUtils;

    /**
     * Feedback builder with defaults: template 7, item name "item" plus the item id, service lines
     * "ERP, CRM", and draft and recurring false, which the join test turns on one at a time to
     * exclude rows.
     */
    private FeedbackModel.FeedbackModelBuilder<?, ?> fb(FeedbackTemplateModel.Type type, long itemId, boolean active) {
        return FeedbackModel.builder().type(type).itemId(itemId).itemName("item" + itemId).name("fb")
                .templateId(7L).serviceLine("ERP, CRM").active(active).draft(false).recurring(false);
    }

    private FeedbackModel feedback(FeedbackTemplateModel.Type type, long itemId, boolean active) {
        return service.save(fb(type, itemId, active).build()).block();
    }

    /**
     * Request builder with status REQUESTED, requester 3 and fixed person details; the caller
     * picks the feedback, the creation time and the feedback data.
     */
    private FeedbackRequestModel.FeedbackRequestModelBuilder<?, ?> req(Long feedbackId, LocalDateTime created, String data) {
        return FeedbackRequestModel.builder().feedbackId(feedbackId).createdDate(created).personName("Ann")
                .personEmail("ann@x.io").key("k").feedbackData(data).status(Status.REQUESTED).requestedBy(3L);
    }

    /**
     * Builds the request without saving it, so it can go to either save or saveAll.
     */
    private FeedbackRequestModel request(Long feedbackId, LocalDateTime created, String data) {
        return req(feedbackId, created, data).build();
    }

    /**
     * Reduces models to ids so that assertions do not depend on full model equality.
     */
    private static List<Long> ids(List<? extends BaseRepositoryModel> models) {
        return models.stream().map(BaseRepositoryModel::getId).toList();
    }

    @Test
    void feedbackIsSavedFoundListedAndRemoved() {
        FeedbackModel a = feedback(PROJECT, 1, true);
        FeedbackModel b = feedback(PROJECT, 2, false);
        FeedbackModel c = feedback(TASK, 1, true);
        // Saved as deleted but active, to show which lists filter on the deleted flag.
        FeedbackModel gone = service.save(FeedbackModel.builder().type(TASK).active(true).deleted(true).build()).block();

        assertThat(service.findById(a.getId()).block()).isEqualTo(a);
        // listAll counts the deleted row too, giving four.
        assertThat(ids(service.listAll().collectList().block())).hasSize(4);
        assertThat(ids(service.list(PROJECT, 1L).collectList().block())).containsExactly(a.getId());
        // A null item id drops the item filter, so both PROJECT feedbacks come back.
        assertThat(ids(service.list(PROJECT, null).collectList().block())).containsExactlyInAnyOrder(a.getId(), b.getId());
        // The active lists leave out deleted rows: a and c for active, only b for inactive.
        assertThat(ids(service.listAllActive(true).collectList().block()))
                .containsExactlyInAnyOrder(a.getId(), c.getId()).doesNotContain(gone.getId());
        assertThat(ids(service.listAllActive(false).collectList().block())).containsExactly(b.getId());

        service.removeById(a.getId()).block();
        assertThat(service.findById(a.getId()).block()).isNull();
        // a failing insert (name too long) ends save with its error
        assertThatThrownBy(() -> service.save(FeedbackModel.builder().name("x".repeat(300)).build()).block())
                .isInstanceOf(DataAccessException.class);
        // Four rows less a leaves three; the failed insert added none, and the deleted row still
        // counts.
        assertThat(service.listAll().collectList().block()).hasSize(3);
    }

    @Test
    void templatesAreSavedFoundListedAndRemoved() {
        var ops = FeedbackRepositoryService.getTemplateOperations();
        FeedbackTemplateModel p = ops.save(FeedbackTemplateModel.builder().type(PROJECT).name("p")
                .restrictedByUserTeamIds("1,2").data("[]").active(true).build()).block();
        FeedbackTemplateModel t = ops.save(FeedbackTemplateModel.builder().type(TASK).name("t").active(false).build()).block();

        assertThat(ops.findById(p.getId()).block()).isEqualTo(p);
        assertThat(ops.listAll().collectList().block()).hasSize(2);
        // Templates filter by type or by an id set; an empty set gives nothing.
        assertThat(ops.list(TASK).collectList().block()).containsExactly(t);
        assertThat(ops.list(Set.of(p.getId())).collectList().block()).containsExactly(p);
        assertThat(ops.list(Set.<Long>of()).collectList().block()).isEmpty();

        ops.removeById(p.getId()).block();
        assertThat(ops.listAll().collectList().block()).containsExactly(t);
        assertThatThrownBy(() -> ops.save(FeedbackTemplateModel.builder().name("x".repeat(300)).build()).block())
                .isInstanceOf(DataAccessException.class);
        // Only t remains, so the failed save stored nothing.
        assertThat(ops.listAll().collectList().block()).containsExactly(t);
    }

    @Test
    void requestsAreSavedFoundAndRemovedSingleOrByFeedback() {
        var ops = FeedbackRepositoryService.getRequestOperations();
        FeedbackRequestModel one = ops.save(request(1L, T0, null)).block();
        // The batch holds one more request for feedback 1 and one for feedback 2.
        List<FeedbackRequestModel> more = ops.saveAll(List.of(request(1L, T0, null), request(2L, T0, null)))
                .collectList().block();

        assertThat(ops.findById(one.getId()).block()).isEqualTo(one);
        assertThat(ids(ops.findByFeedbackId(1L).collectList().block()))
                .containsExactlyInAnyOrder(one.getId(), more.get(0).getId());

        ops.removeById(one.getId()).block();
        assertThat(ops.findById(one.getId()).block()).isNull();
        // Removing by feedback id takes the remaining request of feedback 1 and leaves the one for
        // feedback 2.
        ops.removeByFeedbackId(1L).block();
        assertThat(ops.findByFeedbackId(1L).collectList().block()).isEmpty();
        assertThat(ops.findByFeedbackId(2L).collectList().block()).hasSize(1);
        // a failing save ends with its error; in a batch it also rolls back the rows saved before it
        assertThatThrownBy(() -> ops.save(req(3L, T0, null).personName("x".repeat(300)).build()).block())
                .isInstanceOf(DataAccessException.class);
        assertThatThrownBy(() -> ops.saveAll(List.of(request(3L, T0, null), req(3L, T0, null).personName("x".repeat(300)).build()))
                .blockLast()).isInstanceOf(DataAccessException.class);
        // No request of feedback 3 exists, so the valid first row of the failed batch was rolled
        // back.
        assertThat(ops.findByFeedbackId(3L).collectList().block()).isEmpty();
    }

    @Test
    void requestInfoListJoinsLiveFeedbackOfTheTypeWithinTheWindow() {
        var ops = FeedbackRepositoryService.getRequestOperations();
        FeedbackModel live = feedback(PROJECT, 5, true);
        // One feedback per exclusion: inactive, of the other type, draft, recurring and deleted.
        // Each gets a request inside the window, and none may show up.
        long[] excluded = {
                feedback(PROJECT, 6, false).getId(),
                feedback(TASK, 5, true).getId(),
                service.save(fb(PROJECT, 5, true).draft(true).build()).block().getId(),
                service.save(fb(PROJECT, 5, true).recurring(true).build()).block().getId(),
                service.save(fb(PROJECT, 5, true).deleted(true).build()).block().getId() };
        for (long id : excluded) {
            ops.save(request(id, T0, null)).block();
        }
        // Request on the live feedback whose data is one question-answer pair as JSON.
        FeedbackRequestModel full = ops.save(request(live.getId(), T0,
                "[{\"question\":\"Q1\",\"answer\":\"yes\"}]")).block();
        // Created exactly at the window end with blank data; it is included, so the end bound is
        // inclusive.
        FeedbackRequestModel atEnd = ops.save(request(live.getId(), T0.plusDays(1), " ")).block();
        // This request and the next two lie one second past the end, one second before the start,
        // and are deleted; all three are left out.
        ops.save(request(live.getId(), T0.plusDays(1).plusSeconds(1), null)).block();
        ops.save(request(live.getId(), T0.minusSeconds(1), null)).block();
        ops.save(req(live.getId(), T0, null).deleted(true).build()).block();

        List<FeedbackRequestInfo> infos = ops.list(PROJECT, T0, T0.plusDays(1)).collectList().block();

        assertThat(infos).extracting(FeedbackRequestInfo::getId).containsExactlyInAnyOrder(full.getId(), atEnd.getId());
        FeedbackRequestInfo info = infos.stream().filter(i -> i.getId().equals(full.getId())).findFirst().get();
        assertThat(info.getFeedbackId()).isEqualTo(live.getId());
        assertThat(info.getCreatedDate()).isEqualTo(T0);
        assertThat(info.getPersonName()).isEqualTo("Ann");
        assertThat(info.getPersonEmail()).isEqualTo("ann@x.io");
        assertThat(info.getRequestedBy()).isEqualTo(3L);
        assertThat(info.getStatus()).isEqualTo(Status.REQUESTED);
        // The feedback data text is parsed into one entry with its question and answer.
        assertThat(info.getFeedbackDataList()).singleElement()
                .satisfies(q -> assertThat(q.getQuestion() + q.getAnswer()).isEqualTo("Q1yes"));
        var fb = info.getFeedbackInfo();
        // The feedback info carries the live feedback's id, template 7 and item 5.
        assertThat(List.of(fb.getId(), fb.getTemplateId(), fb.getItemId())).containsExactly(live.getId(), 7L, 5L);
        assertThat(fb.getName() + fb.getItemName()).isEqualTo("fbitem5");
        // The stored "ERP, CRM" comes back split at the comma, with the space removed.
        assertThat(fb.getServiceLines()).containsExactly("ERP", "CRM");
        // blank feedback data maps to no list
        assertThat(infos).filteredOn(i -> i.getId().equals(atEnd.getId()))
                .singleElement().extracting(FeedbackRequestInfo::getFeedbackDataList).isNull();
    }

    @Test
    void jsonConversionsOfTheMappersGiveNullForNullOrBlankText() {
        // A JSON object of objects parses into nested maps; the number 4 compares equal as an
        // Integer.
        assertThat(jsonUtils.convertStringToMapOfMap("{\"ERP\":{\"hours\":4}}"))
                .isEqualTo(Map.of("ERP", Map.of("hours", 4)));
        // Null and whitespace-only text both give null rather than an empty map.
        assertThat(jsonUtils.convertStringToMapOfMap(null)).isNull();
        assertThat(jsonUtils.convertStringToMapOfMap("  ")).isNull();
    }
}
