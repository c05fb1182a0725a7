/*
 * Reads feedback requests joined with their parent feedback for one template type within a
 * creation-time window, using a hand-written SQL query on the reactive database client. Each call
 * builds the query string and binds the three named parameters. The injected row mapper turns each
 * result row into a request-info object, and the rows come back as a lazy stream that runs only
 * when subscribed.
 */
package com.fs.ps.app.domain.repository.reactive;

import com.fs.ps.app.domain.model.feedback.FeedbackRequestModel;
import com.fs.ps.app.domain.model.feedback.FeedbackTemplateModel;
import com.fs.ps.app.domain.repository.mapper.FeedbackRequestInfoMapper;

import java.time.LocalDateTime;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.r2dbc.core.R2dbcEntityTemplate;
import org.springframework.r2dbc.core.DatabaseClient;
import org.springframework.stereotype.Repository;

import reactor.core.publisher.Flux;

@Repository
public class FeedbackRepository {

	private static final Logger log = LoggerFactory.getLogger(FeedbackRepository.class);

	@Autowired
	private R2dbcEntityTemplate r2dbcEntityTemplate;

	@Autowired
	private FeedbackRequestInfoMapper<FeedbackRequestModel.FeedbackRequestInfo> feedbackRequestInfoMapper;

	public Flux<FeedbackRequestModel.FeedbackRequestInfo> getFeedbackRequests(FeedbackTemplateModel.Type type,
			LocalDateTime startDate,
			LocalDateTime endDate) {
		// The query returns only rows where neither the request nor its feedback is deleted and
		// the feedback is active, not a draft and not a recurring template. BETWEEN includes both
		// ends, so a request created exactly at endDate is returned. The camelCase aliases are the
		// column names the row mapper receives, so renaming one changes what the mapper sees.
		String sqlQuery =
			"SELECT 		      r.id AS id," +
                " r.created_date AS createdDate," +
                " r.last_modified_date AS lastModifiedDate," +
                " r.user_team_id AS userTeamId," +
                " r.modified_by AS modifiedBy," +
                " r.created_by AS createdBy," +
                " r.requested_by AS requestedBy," +
                " r.reviewed_by AS reviewedBy," +
                " r.requested_date AS requestedDate," +
                " r.received_date AS receivedDate," +
                " r.reviewed_date AS reviewedDate," +
                " r.closed_date AS closedDate," +
                " r.feedback_id AS feedbackId," +
                " r.person_name AS personName," +
                " r.person_email AS personEmail," +
                " r.feedback_data AS feedbackData," +
                " r.status AS status," +
			    " f.name AS feedbackName," +
			    " f.item_name AS itemName," +
			    " f.service_line AS serviceLines," +
			    " f.item_id AS itemId," +
			    " f.template_id AS feedbackTemplateId " +
			    " FROM " +
                "  fs_feedback_request_model r" +
                " JOIN" +
                "  fs_feedback_model f ON r.feedback_id = f.id" +
                " WHERE " +
                "  r.deleted = 0  " +
                " AND f.active =  1" +
                " AND f.is_draft = 0" +
                " AND f.is_recurring_template = 0" +
                " AND f.deleted = 0  " +
                " AND f.type = :type " +
                "  AND (r.created_date" +
                " BETWEEN :startDate AND :endDate)";

		DatabaseClient.GenericExecuteSpec spec = r2dbcEntityTemplate.getDatabaseClient().sql(sqlQuery);
		// The enum is bound by its constant name, so the type column must hold that exact text for
		// rows to match.
		spec = spec.bind("type", type.name());
		spec = spec.bind("startDate", startDate);
		spec = spec.bind("endDate", endDate);

		// Nothing runs until the returned Flux is subscribed, and each new subscription executes
		// the query again.
		return spec.map(feedbackRequestInfoMapper).all();
	}
}
