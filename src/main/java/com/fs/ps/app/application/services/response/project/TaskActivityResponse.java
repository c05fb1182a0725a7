/*
 * Task activity as returned to callers.
 */
package com.fs.ps.app.application.services.response.project;

import java.time.LocalDateTime;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Filled by TaskActivityMapper.mapTaskActivity, one field per model field.
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class TaskActivityResponse {

    private Long id;

    private Long employeeId;

    private Long userTeamId;

    private String name;

    private String description;

    private String taskType;

    private String taskActivityType;

    private String status;

    private LocalDateTime actualStartTime;

    private LocalDateTime actualEndTime;

    /**
     * For leave activities this is 240 or 480, matching the gap between start and end time.
     */
    private Long durationInMins;

    /**
     * The ZingHR leave transaction id, set on activities made from a leave.
     */
    private Long leaveTransactionExtId;

    private Boolean deleted;
}
