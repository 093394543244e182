package com.zalvizo.calapp.observer;

/**
 * One answer event from a question page: the page position, the option clicked (tag 1-4 for A-D,
 * 5 for the multiple-choice confirm), the click type and the question's select type.
 */
public class ExerciseObserverData {
    private int position;
    private int type;
    private int tag;
    private int selectType;

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getTag() {
        return tag;
    }

    public void setTag(int tag) {
        this.tag = tag;
    }

    public int getSelectType() {
        return selectType;
    }

    public void setSelectType(int selectType) {
        this.selectType = selectType;
    }

    @Override
    public String toString() {
        return "ExerciseObserverData{position=" + position + ", type=" + type + ", tag=" + tag
                + ", selectType=" + selectType + "}";
    }
}
