/*
 * Reply to QuestionCommentService.listComment: the Head status plus a data list of
 * QuestionCommentVo entries, kept in a package-private field.
 */
package com.zalvizo.calapp.service.response;

import com.zalvizo.calapp.service.vo.QuestionCommentVo;

import java.util.List;

public class QuestionCommentServiceResponse extends Head {

    List<QuestionCommentVo> data;


    public List<QuestionCommentVo> getData() {
        return data;
    }

    public void setData(List<QuestionCommentVo> data) {
        this.data = data;
    }
}
