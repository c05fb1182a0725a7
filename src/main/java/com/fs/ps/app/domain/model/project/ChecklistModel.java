/*
 * Checklist content: the questions and answers that a checklist or a feedback request holds as
 * JSON (TableNameMapping.TableChecklistModel data).
 */
package com.fs.ps.app.domain.model.project;

import lombok.Data;

public class ChecklistModel {

    public static class ChecklistInfo {

        @Data
        public static class QuestionData {

            private String question;

            private String answer;
        }
    }
}
