/*
 * Common base class of the repository services; the services inherit nothing from it yet.
 */
package com.fs.ps.app.domain.repository.service;

public abstract class BaseRepositoryService {
}
