/*
 * Saves task activities and, after each save, publishes a notification event of the given type
 * with the saved activity under "data".
 */
package com.fs.ps.app.application.services.impl;

import com.fs.ps.app.application.services.port.ITaskActivityService;
import com.fs.ps.app.domain.model.project.TaskActivityModel;
import com.fs.ps.app.domain.repository.service.ProjectTaskRepositoryService;
import com.fs.ps.app.notification.event.NotificationEvent;
import com.fs.ps.app.notification.event.publisher.NotificationEventPublisher;

import java.util.Collections;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

import reactor.core.publisher.Mono;

/**
 * Spring service bean; both collaborators below are field-injected, so the class only works when
 * the container creates it.
 */
@Service
public class TaskActivityService implements ITaskActivityService {

    @Autowired
    private ProjectTaskRepositoryService projectTaskRepositoryService;

    @Autowired
    private NotificationEventPublisher notificationEventPublisher;

    @Override
    public Mono<TaskActivityModel> getTaskActivityModelSave(TaskActivityModel taskActivityModel,
                                                            NotificationEvent.NotificationEventType eventType) {
        // The event is published inside doOnNext, so only a save that emits its saved activity
        // triggers it, and a failed save publishes nothing. Nothing runs until a caller subscribes
        // to the returned Mono. "data" is the payload key NotificationFactory reads back.
        return projectTaskRepositoryService.save(taskActivityModel)
            .doOnNext(savedTaskActivityModel -> notificationEventPublisher.publishEvent(
                new NotificationEvent(this, eventType, Collections.singletonMap("data", savedTaskActivityModel))));
    }
}
