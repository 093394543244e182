/*
 * Reply to the oral sync post: the Head status plus the DBOral records carried in data.
 */
package com.zalvizo.calapp.service.response;

import com.zalvizo.calapp.model.DBOral;

import java.util.List;

public class OralResponse extends Head {

    private List<DBOral> data;

    public List<DBOral> getData() {
        return data;
    }

    public void setData(List<DBOral> data) {
        this.data = data;
    }
}
