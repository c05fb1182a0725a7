/*
 * A list of invoices with a header, and the single invoice response used on its own as well.
 */
package com.fs.ps.app.application.services.response.project;

import com.fs.ps.app.domain.model.InvoiceModel;

import java.time.LocalDateTime;
import java.util.List;
import java.util.Map;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Wraps the invoice list that getAllInvoices yields; InvoiceResponse is also returned on its own
 * by the single-invoice operations.
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class InvoiceResponses {

    private Header header;

    private List<InvoiceResponse> invoices;

    /**
     * Carries no fields.
     */
    @Data
    @Builder
    public static class Header {
    }

    @Data
    @Builder
    @NoArgsConstructor
    @AllArgsConstructor
    public static class InvoiceResponse {

        private Long id;

        private String name;

        private String description;

        private InvoiceModel.Type type;

        private InvoiceModel.Status status;

        private LocalDateTime invoiceMonthYear;

        /**
         * Maps employee id to email, rebuilt from the invoice's stored JSON text.
         */
        private Map<Long, String> usersMap;

        private Double ratePerUser;

        /**
         * Read from the stored invoice; the request mapping never sets it.
         */
        private Double totalAmount;

        private Double paidAmount;

        private Long createdBy;

        /**
         * approvedBy and closedBy become the cc list of invoice emails, with null ids dropped.
         */
        private Long approvedBy;

        private Long closedBy;
    }
}
