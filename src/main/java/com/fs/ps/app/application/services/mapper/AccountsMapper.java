/*
 * Converts between account and invoice requests, stored models and responses. Team and parent
 * links of an account are kept as comma-separated id lists; an invoice's users map is stored as
 * JSON text in usersList.
 */
package com.fs.ps.app.application.services.mapper;

import com.fs.ps.app.application.services.request.project.AccountsRequest;
import com.fs.ps.app.application.services.request.project.InvoiceRequest;
import com.fs.ps.app.application.services.response.project.AccountsResponse;
import com.fs.ps.app.application.services.response.project.InvoiceResponses;
import com.fs.ps.app.domain.model.AccountsModel;
import com.fs.ps.app.domain.model.InvoiceModel;
import com.fs.ps.app.domain.repository.utils.JsonUtils;
import com.fs.ps.app.sf.rest.response.ExtAccountsResponse;

import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * The only state is the injected JsonUtils, which only the invoice mappings use; the account
 * mappings never touch it.
 */
@Component
public class AccountsMapper {

    /**
     * Source value stamped on accounts built from SalesForce by the static map below.
     */
    public static final String SALESFORCE_SOURCE = "SALESFORCE";

    @Autowired
    private JsonUtils jsonUtils;

    /**
     * Builds a new account from a request. The request's id and createdBy are not copied, and
     * deleted, extAccountId and createdDate stay unset.
     */
    public AccountsModel map(AccountsRequest request) {
        return AccountsModel.builder()
            .name(request.getName())
            .description(request.getDescription())
            .type(request.getType())
            .email(request.getEmail())
            .poc(request.getPoc())
            .source(request.getSource())
            .parentItems(request.getParentItems())
            .allowOnlyForUserTeams(request.getAllowOnlyForUserTeams())
            .build();
    }

    /**
     * Copies each field the response carries straight from the model, including deleted and the
     * audit fields, with no conversion.
     */
    public AccountsResponse map(AccountsModel model) {
        return AccountsResponse.builder()
            .id(model.getId())
            .name(model.getName())
            .description(model.getDescription())
            .type(model.getType())
            .email(model.getEmail())
            .poc(model.getPoc())
            .source(model.getSource())
            .extAccountId(model.getExtAccountId())
            .parentItems(model.getParentItems())
            .allowOnlyForUserTeams(model.getAllowOnlyForUserTeams())
            .deleted(model.getDeleted())
            .createdBy(model.getCreatedBy())
            .createdDate(model.getCreatedDate())
            .build();
    }

    /**
     * Calls map(AccountsModel) on each element in order. An empty list gives an empty list, which
     * Stream.toList makes unmodifiable.
     */
    public List<AccountsResponse> map(List<AccountsModel> models) {
        return models.stream().map(this::map).toList();
    }

    // Copies the editable fields of the request onto the stored account
    public AccountsModel map(AccountsRequest request, AccountsModel existing) {
        // Only these five fields are overwritten, and a null in the request overwrites the stored
        // value with null. Source, parent links and team restriction keep their stored values;
        // they change only through mapAddToUserGroup and mapRemoveFromUserGroup.
        existing.setName(request.getName());
        existing.setDescription(request.getDescription());
        existing.setType(request.getType());
        existing.setEmail(request.getEmail());
        existing.setPoc(request.getPoc());
        // Returns the same instance it changed, not a copy.
        return existing;
    }

    public AccountsModel mapAddToUserGroup(Long userTeamId, AccountsModel existing, Long parentItemId) {
        // Both lists change in one call. For example, allowOnlyForUserTeams "3,5" with userTeamId
        // 7 becomes "3,5,7", and parentItems null with parentItemId 12 becomes "12". A null id
        // leaves its list untouched.
        existing.setAllowOnlyForUserTeams(addId(existing.getAllowOnlyForUserTeams(), userTeamId));
        existing.setParentItems(addId(existing.getParentItems(), parentItemId));
        return existing;
    }

    public AccountsModel mapRemoveFromUserGroup(Long userTeamId, AccountsModel existing, Long parentItemId) {
        // For example, "3,5,7" minus 5 gives "3,7", and "5" minus 5 gives null. A null id becomes
        // the text "null", which matches no entry, so that list is only rebuilt.
        existing.setAllowOnlyForUserTeams(removeId(existing.getAllowOnlyForUserTeams(), userTeamId));
        existing.setParentItems(removeId(existing.getParentItems(), parentItemId));
        return existing;
    }

    public InvoiceModel map(InvoiceRequest request) {
        // usersList holds the JSON text of the request's usersMap. Status, totalAmount and the
        // approver and closer ids are not set here.
        return InvoiceModel.builder()
            .name(request.getName())
            .description(request.getDescription())
            .type(request.getType())
            .invoiceMonthYear(request.getInvoiceMonthYear())
            .usersList(jsonUtils.convert(request.getUsersMap()))
            .ratePerUser(request.getRatePerUser())
            .paidAmount(request.getPaidAmount())
            .build();
    }

    /**
     * usersMap is rebuilt from the stored JSON text by convertStringToLongMap, the reverse of the
     * conversion in map(InvoiceRequest).
     */
    public InvoiceResponses.InvoiceResponse map(InvoiceModel model) {
        return InvoiceResponses.InvoiceResponse.builder()
            .id(model.getId())
            .name(model.getName())
            .description(model.getDescription())
            .type(model.getType())
            .status(model.getStatus())
            .invoiceMonthYear(model.getInvoiceMonthYear())
            .usersMap(jsonUtils.convertStringToLongMap(model.getUsersList()))
            .ratePerUser(model.getRatePerUser())
            .totalAmount(model.getTotalAmount())
            .paidAmount(model.getPaidAmount())
            .createdBy(model.getCreatedBy())
            .approvedBy(model.getApprovedBy())
            .closedBy(model.getClosedBy())
            .build();
    }

    // Copies the editable fields of the request onto the stored invoice
    public InvoiceModel map(InvoiceModel existing, InvoiceRequest request) {
        // Only name, description and paidAmount change; type, month, users, rate, status and
        // totals keep their stored values.
        existing.setName(request.getName());
        existing.setDescription(request.getDescription());
        existing.setPaidAmount(request.getPaidAmount());
        return existing;
    }

    // A new SalesForce account becomes one stored account, linked by its external id
    public static List<AccountsModel> map(ExtAccountsResponse.Account account) {
        // Returns a one-element list, and the stored deleted flag follows the SalesForce account's
        // flag.
        return List.of(AccountsModel.builder()
            .name(account.getName())
            .type(account.getType())
            .extAccountId(account.getId())
            .source(SALESFORCE_SOURCE)
            .deleted(account.isDeleted())
            .build());
    }

    /**
     * The LinkedHashSet keeps first-seen order and collapses duplicates, so adding an id already
     * present gives back the same ids in the same order.
     */
    private static String addId(String ids, Long id) {
        if (Objects.isNull(id)) {
            return ids;
        }
        Set<String> idSet = toSet(ids);
        idSet.add(id.toString());
        return String.join(",", idSet);
    }

    // An emptied list becomes null, which the queries read as "no links"
    private static String removeId(String ids, Long id) {
        Set<String> idSet = toSet(ids);
        idSet.remove(String.valueOf(id));
        return idSet.isEmpty() ? null : String.join(",", idSet);
    }

    /**
     * Null or blank text gives an empty set that can be changed. Otherwise each piece between
     * commas becomes one entry exactly as split, without trimming.
     */
    private static Set<String> toSet(String ids) {
        return (Objects.isNull(ids) || ids.isBlank()) ? new LinkedHashSet<>()
            : new LinkedHashSet<>(Arrays.asList(ids.split(",")));
    }
}
