/*
 * Privacy policy response: a status code with three named values, a message and the policy text.
 */
package com.multi.type.rcd.loginAndVip.model;

/**
 * 隐私协议权限实体类
 */
public class PolicyModel {
    public static final int ERRORCODE = 0;
    public static final int SUCCESSCODE = 200;
    public static final int USEREXISTCODE = 1;

    public int code;
    public String msg;

    public Obj obj;

    public static class Obj {
        public String privContent;
    }
}
