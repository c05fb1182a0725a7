/*
 * Converts stored task activities to responses.
 */
package com.fs.ps.app.application.services.mapper;

import com.fs.ps.app.application.services.response.project.TaskActivityResponse;
import com.fs.ps.app.domain.model.project.TaskActivityModel;

import java.util.List;

import org.springframework.stereotype.Component;

/**
 * Stateless; both methods copy fields with no lookups or conversion.
 */
@Component
public class TaskActivityMapper {

    /**
     * Maps in list order; an empty list gives an empty unmodifiable list.
     */
    public List<TaskActivityResponse> mapTaskActivity(List<TaskActivityModel> taskActivityModels) {
        return taskActivityModels.stream().map(this::mapTaskActivity).toList();
    }

    public TaskActivityResponse mapTaskActivity(TaskActivityModel model) {
        // Copies each listed field as it is, nulls included, so leave rows keep their
        // leaveTransactionExtId and deleted rows keep their deleted flag.
        return TaskActivityResponse.builder()
            .id(model.getId())
            .employeeId(model.getEmployeeId())
            .userTeamId(model.getUserTeamId())
            .name(model.getName())
            .description(model.getDescription())
            .taskType(model.getTaskType())
            .taskActivityType(model.getTaskActivityType())
            .status(model.getStatus())
            .actualStartTime(model.getActualStartTime())
            .actualEndTime(model.getActualEndTime())
            .durationInMins(model.getDurationInMins())
            .leaveTransactionExtId(model.getLeaveTransactionExtId())
            .deleted(model.getDeleted())
            .build();
    }
}
