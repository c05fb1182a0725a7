/*
 * Turns one R2DBC result row of a feedback-request query into a FeedbackRequestInfo. It also
 * builds a nested FeedbackInfo from the same row's feedback, template and item columns. Query code
 * calls apply once per row. apply reads scalar columns directly and hands the JSON feedbackData
 * column to a private parser, which uses the ObjectMapper from the injected JsonUtils.
 */
package com.fs.ps.app.domain.repository.mapper;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fs.ps.app.common.util.StringUtils;
import com.fs.ps.app.domain.model.BaseRepositoryModel;
import com.fs.ps.app.domain.model.feedback.FeedbackModel;
import com.fs.ps.app.domain.model.feedback.FeedbackRequestModel;
import com.fs.ps.app.domain.model.project.ChecklistModel;
import com.fs.ps.app.domain.repository.utils.JsonUtils;
import com.fs.ps.app.domain.repository.utils.ModelItemMapper;

import io.r2dbc.spi.Row;
import io.r2dbc.spi.RowMetadata;

import java.time.LocalDateTime;
import java.util.List;
import java.util.function.BiFunction;

import lombok.SneakyThrows;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Spring bean that extends BaseModelMapper for its mapIfExist helper. Because it implements
 * BiFunction over Row and RowMetadata, it can be passed as a plain row-mapping function.
 */
@Component
public class FeedbackRequestInfoMapper<F extends BaseRepositoryModel.ItemInfo> extends BaseModelMapper
        implements BiFunction<Row, RowMetadata, FeedbackRequestModel.FeedbackRequestInfo> {

    /**
     * Field-injected by Spring, so it is null until the bean is wired. Only
     * convertStringToListOfFeedbackData uses it, to reach the shared ObjectMapper.
     */
    @Autowired
    private JsonUtils jsonUtils;

    /**
     * Every column except serviceLines is fetched with plain row.get, so each query using this
     * mapper has to select those columns under exactly these aliases. serviceLines alone is read
     * through mapIfExist together with the row metadata.
     */
    @Override
    public FeedbackRequestModel.FeedbackRequestInfo apply(Row row, RowMetadata rowMetadata) {
        // feedbackId is read twice, once for the request and once as the nested FeedbackInfo id,
        // so the two always agree. status goes through Enum.valueOf, which throws
        // IllegalArgumentException for text matching no Status constant and NullPointerException
        // for a NULL column, so one bad row fails the whole mapping. serviceLines is split from
        // comma-separated text by ModelItemMapper.
        return FeedbackRequestModel.FeedbackRequestInfo.builder()
                                                       .id(row.get("id", Long.class))
                                                       .feedbackId(row.get("feedbackId", Long.class))
                                                       .createdDate(row.get("createdDate", LocalDateTime.class))
                                                       .createdBy(row.get("createdBy", Long.class))
                                                       .requestedBy(row.get("requestedBy", Long.class))
                                                       .reviewedBy(row.get("reviewedBy", Long.class))
                                                       .modifiedBy(row.get("modifiedBy", Long.class))
                                                       .requestedDate(row.get("requestedDate", LocalDateTime.class))
                                                       .receivedDate(row.get("receivedDate", LocalDateTime.class))
                                                       .reviewedDate(row.get("reviewedDate", LocalDateTime.class))
                                                       .closedDate(row.get("closedDate", LocalDateTime.class))
                                                       .lastModifiedDate(row.get("lastModifiedDate", LocalDateTime.class))
                                                       .userTeamId(row.get("userTeamId", Long.class))
                                                       .personName(row.get("personName", String.class))
                                                       .personEmail(row.get("personEmail", String.class))
                                                       .feedbackDataList(convertStringToListOfFeedbackData(
                                                               row.get("feedbackData", String.class)))
                                                       .status(FeedbackRequestModel.Status.valueOf(
                                                               row.get("status", String.class)))
                                                       .feedbackInfo(FeedbackModel.FeedbackInfo.builder()
                                                                                               .id(row.get("feedbackId", Long.class))
                                                                                               .templateId(row.get("feedbackTemplateId", Long.class))
                                                                                               .name(row.get("feedbackName", String.class))
                                                                                               .itemId(row.get("itemId", Long.class))
                                                                                               .itemName(row.get("itemName", String.class))
                                                                                               .serviceLines(ModelItemMapper.commaSeparatedToStringList(
                                                                                                       this.mapIfExist(
                                                                                                               row, rowMetadata,
                                                                                                               "serviceLines",
                                                                                                               String.class)))
                                                                                               .build())
                                                       .build();
    }

    @SneakyThrows
    private List<ChecklistModel.ChecklistInfo.QuestionData> convertStringToListOfFeedbackData(
            String dataString) {
        // When StringUtils.isNoneBlank rejects the text, the result is null rather than an empty
        // list, so feedbackDataList needs a null check. Otherwise the text must be a JSON array.
        // The anonymous TypeReference keeps the QuestionData element type, which List.class alone
        // would lose to erasure.
        return StringUtils.isNoneBlank(dataString) ? jsonUtils.getObjectMapper()
                                                              .readValue(dataString,
                                                                      new TypeReference<List<ChecklistModel.ChecklistInfo.QuestionData>>() {
                                                                      }) : null;
    }

}
