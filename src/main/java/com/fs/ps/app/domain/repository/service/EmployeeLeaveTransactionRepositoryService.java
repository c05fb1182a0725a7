/*
 * Service layer over the leave-record repository. It logs saves, guards the id-list lookup and the
 * sync update against empty input, and otherwise passes calls straight through to the repository.
 */
package com.fs.ps.app.domain.repository.service;

import com.fs.ps.app.domain.model.EmployeeLeaveTransactionModel;
import com.fs.ps.app.domain.repository.reactive.hrms.IEmployeeLeaveTransactionCrudRepository;

import java.util.List;
import java.util.Set;

import org.apache.commons.collections4.CollectionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Transactional;

import reactor.core.publisher.Flux;
import reactor.core.publisher.Mono;

@Component
public class EmployeeLeaveTransactionRepositoryService extends BaseRepositoryService {
    private static final Logger log = LoggerFactory.getLogger(EmployeeLeaveTransactionRepositoryService.class);
    @Autowired
    private IEmployeeLeaveTransactionCrudRepository employeeLeaveTransactionCrudRepository;

    @Transactional
    public Mono<EmployeeLeaveTransactionModel> save(EmployeeLeaveTransactionModel employeeLeaveTransactionModel) {
        log.info("Save or update employee leave details : id {}", employeeLeaveTransactionModel.getId());
        return employeeLeaveTransactionCrudRepository.save(employeeLeaveTransactionModel);
    }

	public Flux<EmployeeLeaveTransactionModel> findAllByLeaveTransactionId(List<Long> leaveTransactionIds) {
		// A null or empty list short-circuits to an empty stream, so no query with an empty IN
		// list is ever sent.
		if (CollectionUtils.isEmpty(leaveTransactionIds)) return Flux.empty();

		return employeeLeaveTransactionCrudRepository.findAllByLeaveTransactionIdIn(leaveTransactionIds);
	}

	public Flux<EmployeeLeaveTransactionModel> findAll() {
		return employeeLeaveTransactionCrudRepository.findAll();
	}

	public Mono<Void> updateSyncStatus(boolean syncStatus, Set<Long> leaveTransactionIds) {
		log.warn("Updating leave sync status : status " + syncStatus + ", ids :"+leaveTransactionIds);
		// The update runs when the returned Mono is subscribed, so it completes with the update,
		// carries its errors and joins the caller's transaction. A null or empty set skips the
		// update entirely.
		if (!CollectionUtils.isEmpty(leaveTransactionIds)) {
			return employeeLeaveTransactionCrudRepository.updateSyncStatus(syncStatus, leaveTransactionIds);
		}
		return Mono.empty();
	}
}
