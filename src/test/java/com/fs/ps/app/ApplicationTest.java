package com.fs.ps.app;

import static org.assertj.core.api.Assertions.assertThat;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.config.BeanDefinition;
import org.springframework.context.ApplicationContext;
import org.springframework.context.annotation.ClassPathScanningCandidateComponentProvider;
import org.springframework.core.type.filter.AnnotationTypeFilter;
import org.springframework.stereotype.Component;
import org.springframework.util.ClassUtils;

class ApplicationTest extends IntegrationTestBase {

    @Autowired
    private ApplicationContext context;

    @Test
    void startedContextHoldsEveryComponentOfTheProgram() throws Exception {
        ClassPathScanningCandidateComponentProvider scanner = new ClassPathScanningCandidateComponentProvider(false);
        scanner.addIncludeFilter(new AnnotationTypeFilter(Component.class));
        var candidates = scanner.findCandidateComponents("com.fs.ps.app");
        assertThat(candidates).hasSizeGreaterThan(20);
        for (BeanDefinition candidate : candidates) {
            Class<?> type = ClassUtils.forName(candidate.getBeanClassName(), null);
            if (!type.getName().contains("Test")) {
                assertThat(context.getBeanNamesForType(type)).as(type.getName()).hasSize(1);
            }
        }
        assertThat(context.getBeanNamesForType(com.fs.ps.app.domain.repository.reactive.hrms.IEmployeeCrudRepository.class))
                .hasSize(1);
    }
}
