/*
 * Error value holding a numeric code, an optional message and an optional payload. The public
 * static constants are predefined errors. BaseApiStore scans them by reflection to find a message
 * for a server status that came without one. Success has code 0, the same value that marks a
 * successful API response.
 */
package com.ralbelio.joker.data;

public class ErrorMessage {
    /**
     * Success has no message; the field stays null.
     */
    public static final ErrorMessage Success = new ErrorMessage(0);
    public static final ErrorMessage Net = new ErrorMessage(1, "网络不给力");
    public static final ErrorMessage Data = new ErrorMessage(2, "返回数据格式错误");
    public static final ErrorMessage Login = new ErrorMessage(401, "请求需要验证");
    public static final ErrorMessage Upgrade = new ErrorMessage(4, "请求强制升级");

    private int code;
    private String message;
    private Object data;

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public Object getData() {
        return data;
    }

    public ErrorMessage(int code) {
        this.code = code;
    }

    public ErrorMessage(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public ErrorMessage(int code, String message, Object data) {
        this.code = code;
        this.message = message;
        this.data = data;
    }

    /**
     * Copies the code and message of a template and sets its own data; for example, new
     * ErrorMessage(Net, "Unexpected code 500") keeps code 1 and the Net message and puts the text
     * in data.
     */
    public ErrorMessage(ErrorMessage errorMessage, Object data) {
        this.code = errorMessage.code;
        this.message = errorMessage.message;
        this.data = data;
    }

    @Override
    public String toString() {
        return String.format("ErrorMessage{code=%d,message=%s,data=%s}", this.code, this.message, this.data);
    }
}
