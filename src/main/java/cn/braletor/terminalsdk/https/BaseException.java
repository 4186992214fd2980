/*
 * Exception for request failures that carries either a wrapped cause or an HTTP status code with a
 * message.
 */
package cn.braletor.terminalsdk.https;

import util.CommonUtils;

public class BaseException extends Exception{

    private Exception cause; // 异常对象
    private int code = -1;

    public BaseException(Exception cause) {
        this.cause = cause;
    }

    public BaseException(int code, String string) {
        super(string);
        this.code = code;
    }

    /**
     * Builds "request code <code>," and appends the cause's message, or this exception's own
     * message when there is no cause. A wrapped cause always shows code -1.
     */
    public String getError(){
        String s ="request code " + code +",";
        if(cause != null){
            s = CommonUtils.newBuilderWith(s).append(cause.getMessage()).toString();
        }else{
            s = CommonUtils.newBuilderWith(s).append(BaseException.this.getMessage()).toString();
        }
        return s;
    }

    public Exception getException() {
        return cause;
    }
}
