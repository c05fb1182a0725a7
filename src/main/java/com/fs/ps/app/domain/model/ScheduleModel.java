/*
 * Schedule kinds and the schedule info that JsonUtils parses for each kind
 * (TableNameMapping.TableSchedulingModel: recurring items and emailed reports).
 */
package com.fs.ps.app.domain.model;

import java.util.List;
import lombok.Data;

public class ScheduleModel {

    public enum ScheduleType {
        ITEM_RECURRING, AUTO_REPORT
    }

    @Data
    public static class ItemRecurringInfo {

        private Long itemId;

        private String cronString;
    }

    @Data
    public static class AutoReportInfo {

        private String subject;

        private List<String> toList;

        private List<String> ccList;
    }
}
