/*
 * Serializable holder of two flags for one question, whether it was answered and whether it was
 * answered right; both start false.
 */
package com.zalvizo.calapp.bean;

import java.io.Serializable;

//实现Serializable接口
public class TestStatus implements Serializable {

    private boolean isDo;                       //是否做过
    private boolean isRight;                    //是否正确

    public boolean isDo() {
        return isDo;
    }

    public void setDo(boolean aDo) {
        isDo = aDo;
    }

    public boolean isRight() {
        return isRight;
    }

    public void setRight(boolean right) {
        isRight = right;
    }
}
