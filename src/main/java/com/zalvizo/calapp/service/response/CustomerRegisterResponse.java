/*
 * Registration answer: the shared Head fields plus the new account as data.
 */
package com.zalvizo.calapp.service.response;

import com.zalvizo.calapp.service.vo.CustomerVo;

public class CustomerRegisterResponse extends Head {

    /**
     * Null when the request failed.
     */
    private CustomerVo data;

    public CustomerVo getData() {
        return data;
    }

    public void setData(CustomerVo data) {
        this.data = data;
    }
}
