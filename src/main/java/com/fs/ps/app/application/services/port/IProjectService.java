/*
 * Port for project and task activity lookups, implemented by ProjectService.
 */
package com.fs.ps.app.application.services.port;

import com.fs.ps.app.domain.model.project.TaskActivityModel;

import java.time.LocalDateTime;
import java.util.Set;

import reactor.core.publisher.Flux;

public interface IProjectService {

    Flux<TaskActivityModel> getAllLeaveHolidayBillableActivities(LocalDateTime startDate, Set<Long> employeeIds);
}
