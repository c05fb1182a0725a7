/*
 * Project and task activity lookups. getAllLeaveHolidayBillableActivities returns the LEAVE and
 * HOLIDAY activities of the given employees starting on or after the start of startDate's day,
 * deleted ones included; none for an empty set of employees.
 */
package com.fs.ps.app.application.services.impl;

import com.fs.ps.app.application.services.port.IProjectService;
import com.fs.ps.app.common.util.DateUtils;
import com.fs.ps.app.domain.model.project.TaskActivityModel;
import com.fs.ps.app.domain.repository.service.ProjectTaskRepositoryService;

import java.time.LocalDateTime;
import java.util.List;
import java.util.Set;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

import reactor.core.publisher.Flux;

@Service
public class ProjectService implements IProjectService {

    @Autowired
    private ProjectTaskRepositoryService projectTaskRepositoryService;

    @Override
    public Flux<TaskActivityModel> getAllLeaveHolidayBillableActivities(LocalDateTime startDate, Set<Long> employeeIds) {
        // no query with an empty IN list
        if (employeeIds.isEmpty()) return Flux.empty();
        return projectTaskRepositoryService.getTaskActivityModels(
            DateUtils.toStringDateTime(DateUtils.dayStart(startDate)), List.of("LEAVE", "HOLIDAY"), employeeIds);
    }
}
