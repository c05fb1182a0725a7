/*
 * An invoice for a month, billed per user at a rate, with its approval flow
 * (TableNameMapping.TableInvoiceModel).
 */
package com.fs.ps.app.domain.model;

import com.fs.ps.app.domain.model.table.mapping.TableNameMapping.TableInvoiceModel;
import java.time.LocalDateTime;
import java.util.Arrays;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;
import lombok.experimental.SuperBuilder;
import org.springframework.data.relational.core.mapping.Column;
import org.springframework.data.relational.core.mapping.Table;

@Data
@SuperBuilder
@NoArgsConstructor
@EqualsAndHashCode(callSuper = true)
@Table(TableInvoiceModel.TABLE_NAME)
public class InvoiceModel extends BaseRepositoryModel {

    private String name;

    private String description;

    private Type type;

    private Status status;

    private LocalDateTime invoiceMonthYear;

    @Column(TableInvoiceModel.usersList)
    private String usersList;

    private Double ratePerUser;

    private Double totalAmount;

    private Double paidAmount;

    private Long approvedBy;

    private Long closedBy;

    public enum Type {
        PER_USER
    }

    public enum Status {
        PENDING, APPROVED, PAID, CLOSED;

        /** The status named by the text, ignoring case; null when none matches. */
        public static Status valueFromString(String value) {
            return Arrays.stream(values()).filter(status -> status.name().equalsIgnoreCase(value))
                .findFirst().orElse(null);
        }
    }
}
