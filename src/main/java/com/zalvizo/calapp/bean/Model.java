/*
 * Holds code and name pairs and builds, on first request, one shared static list that pairs each
 * entry of codes with the entry of names at the same index.
 */
package com.zalvizo.calapp.bean;

import java.util.ArrayList;
import java.util.List;

public class Model {
    private String code;
    private String name;

    private static List<Model> modelList = new ArrayList<>();

    /**
     * codes and names are matched by index, so both arrays must keep the same length and order.
     */
    private static String[] codes = new String[]{"M3", "M4", "M5", "M6", "M8", "M9", "M10", "M11", "M12", "M13", "M14", "M15", "M16"};
    private static String[] names = new String[]{"电工基础", "模拟电子", "数字电子", "维护技术", "空气动力", "人为因素", "航空法规",
            "涡轮飞机", "直升机", "活塞飞机", "燃气涡轮", "活塞发动机", "螺旋桨"};

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public static List<Model> getAllModel() {
        if (modelList.size() == 0) {
            for (int i = 0; i < codes.length; i++) {
                Model model = new Model();
                model.setCode(codes[i]);
                model.setName(names[i]);
                modelList.add(model);
            }
        }
        // The shared list itself is returned, so a caller that changes it changes it for every
        // later call.
        return modelList;
    }
}
