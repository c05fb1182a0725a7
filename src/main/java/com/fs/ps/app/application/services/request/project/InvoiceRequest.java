/*
 * Input for creating or updating an invoice. usersMap (employee id to email) is filled by the
 * service with the billable employees before mapping.
 */
package com.fs.ps.app.application.services.request.project;

import com.fs.ps.app.domain.model.InvoiceModel;

import java.time.LocalDateTime;
import java.util.Map;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class InvoiceRequest {

    private Long id;

    private String name;

    private String description;

    private InvoiceModel.Type type;

    private LocalDateTime invoiceMonthYear;

    private Map<Long, String> usersMap;

    private Double ratePerUser;

    private Double paidAmount;

    private Long createdBy;
}
