/*
 * Static conversions for leave sync: a ZingHR leave transaction (with its employee, which may be
 * null) to a stored leave model, a stored model to a response, and a stored model to one leave
 * task activity per leave day. A leave day is full (8 hours) unless it is the first or last day
 * and that day's shift is a half ("First Half" / "Second Half"), then it counts 4 hours.
 */
package com.fs.ps.app.application.services.mapper;

import com.fs.ps.app.application.services.response.employee.EmployeeLeaveResponse;
import com.fs.ps.app.common.util.DateUtils;
import com.fs.ps.app.domain.model.EmployeeLeaveTransactionModel;
import com.fs.ps.app.domain.model.EmployeeModel;
import com.fs.ps.app.domain.model.project.TaskActivityModel;
import com.fs.ps.app.zinghr.rest.response.EmployeeLeaveTransactionResponse;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * Static helper with no state; the constants below are the fixed values written onto leave
 * activities.
 */
public class EmployeeLeaveTransactionMapper {

    /**
     * Pattern of the ZingHR date strings and of the keys in the day-hour map; FORMATTER is built
     * from it.
     */
    public static final String LEAVE_DATE_FORMAT = "dd-MM-yyyy";
    /**
     * The shift value that counts as a whole day. Any other non-null shift counts as a half,
     * compared ignoring case.
     */
    public static final String FULL_DAY = "Full Day";
    public static final String TASK_TYPE_LEAVE = "LEAVE";
    public static final String NON_BILLABLE = "NON_BILLABLE";
    public static final String COMPLETED = "COMPLETED";

    private static final DateTimeFormatter FORMATTER = DateTimeFormatter.ofPattern(LEAVE_DATE_FORMAT);

    public static EmployeeLeaveTransactionModel map(EmployeeLeaveTransactionResponse.EmployeeLeaveTransaction transaction,
                                                    EmployeeModel employeeModel) {
        // A null employeeModel leaves employeeId and userTeamId null. sync starts false, and
        // createdDate is the current time. Missing or empty dates become null, and text not in
        // dd-MM-yyyy makes LocalDate.parse throw DateTimeParseException.
        return EmployeeLeaveTransactionModel.builder()
                .employeeCode(transaction.getEmployeeCode())
                .employeeId(Objects.nonNull(employeeModel) ? employeeModel.getId() : null)
                .userTeamId(Objects.nonNull(employeeModel) ? employeeModel.getUserTeamId() : null)
                .leaveTransactionId(transaction.getLeaveTransactionId())
                .leaveTypeCode(transaction.getLeaveTypeCode())
                .leaveTypeDescription(transaction.getLeaveTypeDescription())
                .applicationFromDate(toDateTime(transaction.getFromDate()))
                .applicationToDate(toDateTime(transaction.getToDate()))
                .startDateShift(transaction.getStartDateShift())
                .endDateShift(transaction.getEndDateShift())
                .status(transaction.getStatus())
                .numberOfDays(transaction.getNumberOfDays())
                .appliedDate(toDateTime(transaction.getAppliedDate()))
                .reason(transaction.getReason())
                .remarks(transaction.getRemarks())
                .sync(false)
                .createdDate(DateUtils.getCurrentTimeStamp())
                .build();
    }

    public static EmployeeLeaveResponse map(EmployeeLeaveTransactionModel model) {
        // Copies one field to one field; userTeamId and createdDate are not part of the response.
        return EmployeeLeaveResponse.builder()
                .id(model.getId())
                .employeeId(model.getEmployeeId())
                .employeeCode(model.getEmployeeCode())
                .leaveTransactionId(model.getLeaveTransactionId())
                .leaveTypeCode(model.getLeaveTypeCode())
                .leaveTypeDescription(model.getLeaveTypeDescription())
                .applicationFromDate(model.getApplicationFromDate())
                .applicationToDate(model.getApplicationToDate())
                .startDateShift(model.getStartDateShift())
                .endDateShift(model.getEndDateShift())
                .status(model.getStatus())
                .numberOfDays(model.getNumberOfDays())
                .appliedDate(model.getAppliedDate())
                .reason(model.getReason())
                .remarks(model.getRemarks())
                .sync(model.getSync())
                .build();
    }

    // The earliest leave start in the batch, or localDateTime when that is earlier
    public static LocalDateTime getLowestEmployeeLeaveTransactionDate(List<EmployeeLeaveTransactionModel> models,
                                                                      LocalDateTime localDateTime) {
        // Only start dates strictly before localDateTime compete, and null ones are skipped. An
        // empty list, or no earlier date, returns localDateTime itself. Example: starts 10-03 and
        // 05-03 with localDateTime 07-03 give 05-03.
        return models.stream()
                .map(EmployeeLeaveTransactionModel::getApplicationFromDate)
                .filter(Objects::nonNull)
                .filter(fromDate -> fromDate.isBefore(localDateTime))
                .min(LocalDateTime::compareTo)
                .orElse(localDateTime);
    }

    // Leave hours per leave day, keyed "dd-MM-yyyy", in date order
    public static Map<String, Integer> getLeaveActivityDateHourMap(EmployeeLeaveTransactionModel model) {
        // LinkedHashMap keeps the loop's day order, so mapToTaskActivities emits the oldest day
        // first.
        Map<String, Integer> dateHourMap = new LinkedHashMap<>();
        // Both application dates must be set, because a null date throws NullPointerException
        // here. A toDate before fromDate gives an empty map.
        LocalDate fromDate = model.getApplicationFromDate().toLocalDate();
        LocalDate toDate = model.getApplicationToDate().toLocalDate();
        for (LocalDate date = fromDate; !date.isAfter(toDate); date = date.plusDays(1)) {
            // Example: 01-03 to 03-03 with start shift "Second Half" and end shift "Full Day"
            // gives 01-03→4, 02-03→8, 03-03→8. For a one-day leave both checks apply to the same
            // day, and a half on either shift makes it 4.
            boolean halfDay = (date.equals(fromDate) && isHalf(model.getStartDateShift()))
                    || (date.equals(toDate) && isHalf(model.getEndDateShift()));
            dateHourMap.put(date.format(FORMATTER), halfDay ? 4 : 8);
        }
        return dateHourMap;
    }

    // One completed, non-billable LEAVE activity per leave day, starting at the start of that day
    public static List<TaskActivityModel> mapToTaskActivities(EmployeeLeaveTransactionModel model) {
        // Each entry becomes one activity. Its key is parsed back to that day's midnight, so the
        // end time is midnight plus 4 or 8 hours and durationInMins is 240 or 480.
        return getLeaveActivityDateHourMap(model).entrySet().stream()
                .<TaskActivityModel>map(entry -> {
                    LocalDateTime start = toDateTime(entry.getKey());
                    return TaskActivityModel.builder()
                            .employeeId(model.getEmployeeId())
                            .userTeamId(model.getUserTeamId())
                            .name(model.getLeaveTypeDescription())
                            .description(model.getReason())
                            .taskType(TASK_TYPE_LEAVE)
                            .taskActivityType(NON_BILLABLE)
                            .status(COMPLETED)
                            .actualStartTime(start)
                            .actualEndTime(start.plusHours(entry.getValue()))
                            .durationInMins(entry.getValue() * 60L)
                            .leaveTransactionExtId(model.getLeaveTransactionId())
                            .createdDate(DateUtils.getCurrentTimeStamp())
                            .build();
                })
                .toList();
    }

    /**
     * A null shift is not a half, so a missing shift means a full 8-hour day.
     */
    private static boolean isHalf(String shift) {
        return Objects.nonNull(shift) && !FULL_DAY.equalsIgnoreCase(shift);
    }

    /**
     * Returns null for null or empty input and parses everything else with FORMATTER.
     */
    private static LocalDateTime toDateTime(String date) {
        return Objects.nonNull(date) && !date.isEmpty() ? LocalDate.parse(date, FORMATTER).atStartOfDay() : null;
    }
}
