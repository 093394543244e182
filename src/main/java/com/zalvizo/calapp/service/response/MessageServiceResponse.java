/*
 * Server answer whose data is a list of MessageVo, alongside the success flag, code and info
 * inherited from Head.
 */
package com.zalvizo.calapp.service.response;

import com.zalvizo.calapp.service.vo.MessageVo;

import java.util.List;

public class MessageServiceResponse extends Head {

    private List<MessageVo> data;

    public List<MessageVo> getData() {
        return data;
    }

    public void setData(List<MessageVo> data) {
        this.data = data;
    }
}
