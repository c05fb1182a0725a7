/*
 * Port for saving task activities, implemented by TaskActivityService.
 */
package com.fs.ps.app.application.services.port;

import com.fs.ps.app.domain.model.project.TaskActivityModel;
import com.fs.ps.app.notification.event.NotificationEvent;

import reactor.core.publisher.Mono;

public interface ITaskActivityService {

    /**
     * Saves one activity and yields the saved copy; eventType is the type of the notification
     * published after the save.
     */
    Mono<TaskActivityModel> getTaskActivityModelSave(TaskActivityModel taskActivityModel,
                                                     NotificationEvent.NotificationEventType eventType);
}
