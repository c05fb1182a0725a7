/*
 * A feedback template of some type, restricted to user teams, holding its questions as JSON data
 * (TableNameMapping.TableFeedbackTemplateModel), and the template types.
 */
package com.fs.ps.app.domain.model.feedback;

import com.fs.ps.app.domain.model.table.mapping.TableNameMapping.TableFeedbackTemplateModel;
import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.experimental.SuperBuilder;
import org.springframework.data.annotation.Id;
import org.springframework.data.relational.core.mapping.Column;
import org.springframework.data.relational.core.mapping.Table;

@Data
@SuperBuilder
@NoArgsConstructor
@Table(TableFeedbackTemplateModel.TABLE_NAME)
public class FeedbackTemplateModel {

    @Id
    private Long id;

    private Type type;

    private String subType;

    private String name;

    @Column(TableFeedbackTemplateModel.restrictedByUserTeamIds)
    private String restrictedByUserTeamIds;

    private String description;

    private String data;

    private String status;

    private Boolean active;

    public enum Type {
        PROJECT, TASK
    }
}
