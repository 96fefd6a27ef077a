/*
 * Text-recognition result as parsed by Gson: a numeric code, a message and a list of result
 * entries, each carrying one text string; getGsonModel turns a JSON string into this shape.
 */
package com.multi.type.rcd.entity;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

/**
 * @description 文字识别实体类
 */
public class TextModel {

    private int code;
    private String message;
    private ArrayList<ResultModel> flash_result;

    public static class ResultModel {

        private String text;

        public String getText() {
            return text;
        }

        public void setText(String text) {
            this.text = text;
        }
    }

    /**
     * Returns null for an empty string and also when Gson throws, after printing the stack trace,
     * so callers must check for null; a null argument throws before parsing. Gson maps JSON keys
     * onto the field names as written, underscore included.
     */
    public static TextModel getGsonModel(String json) {
        if (json.isEmpty()){
            return null;
        }
        TextModel model = null;
        try {
            model = new Gson().fromJson(json, new TypeToken<TextModel>() {
            }.getType());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return model;
    }

    public int getCode() {
        return code;
    }

    public ArrayList<ResultModel> getFlash_result() {
        return flash_result;
    }

    public String getMessage() {
        return message;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setFlash_result(ArrayList<ResultModel> flash_result) {
        this.flash_result = flash_result;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
