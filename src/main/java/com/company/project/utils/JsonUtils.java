package com.company.project.utils;

import com.google.gson.Gson;

public class JsonUtils {

    public static String beanToJson(Object bean) {
        return new Gson().toJson(bean);
    }
}
