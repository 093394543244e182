/*
 * Reply to MessageCommentService.listMessageComment: the Head status fields plus a data list of
 * MessageCommentVo entries.
 */
package com.zalvizo.calapp.service.response;

import com.zalvizo.calapp.service.vo.MessageCommentVo;

import java.util.List;

public class MessageCommentServiceResponse extends Head {

    List<MessageCommentVo> data;


    public List<MessageCommentVo> getData() {
        return data;
    }

    public void setData(List<MessageCommentVo> data) {
        this.data = data;
    }
}
