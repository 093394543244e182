/*
 * Reply to the question bank sync post, holding the Head status and the DBQuestionBank records
 * under data.
 */
package com.zalvizo.calapp.service.response;

import com.zalvizo.calapp.model.DBQuestionBank;

import java.util.List;

public class QuestionBankResponse extends Head {

    private List<DBQuestionBank> data;

    public List<DBQuestionBank> getData() {
        return data;
    }

    public void setData(List<DBQuestionBank> data) {
        this.data = data;
    }
}
