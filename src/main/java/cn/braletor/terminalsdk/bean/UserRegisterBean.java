/*
 * Serializable result of a user registration: an error code, a message and a nested
 * UserRegisterData holding a uuid and a ukey. Both classes override toString to print all their
 * fields. The outer class prints its data through the nested toString.
 */
package cn.braletor.terminalsdk.bean;

import java.io.Serializable;

public class UserRegisterBean implements Serializable {
    private int errcode;
    private String msg;
    private UserRegisterData data;

    public UserRegisterBean.UserRegisterData getData() {
        return data;
    }

    public int getErrcode() {
        return errcode;
    }

    public String getMsg() {
        return msg;
    }

    public void setData(UserRegisterBean.UserRegisterData data) {
        this.data = data;
    }

    public void setErrcode(int errcode) {
        this.errcode = errcode;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    /**
     * String concatenation prints a null data as "null"; otherwise it uses
     * UserRegisterData.toString, which writes the ukey out in full.
     */
    @Override
    public String toString() {
        return "UserRegisterBean{" +
                "errcode=" + errcode +
                ", msg='" + msg + '\'' +
                ", data=" + data +
                '}';
    }

    /**
     * A static nested class, so it can be built without a UserRegisterBean instance. It implements
     * Serializable on its own, which serializing a UserRegisterBean with non-null data requires.
     */
    public static class UserRegisterData implements Serializable {
        private String uuid;
        private String ukey;

        /**
         * GET UKEY
         *
         * @return UKey
         */
        public String getUkey() {
            return ukey;
        }

        /**
         * GET UUID
         *
         * @return UUID
         */
        public String getUuid() {
            return uuid;
        }

        public void setUkey(String ukey) {
            this.ukey = ukey;
        }

        public void setUuid(String uuid) {
            this.uuid = uuid;
        }

        @Override
        public String toString() {
            // Each field is printed in quotes, so a null shows as 'null'.
            return "UserRegisterData{" +
                    "uuid='" + uuid + '\'' +
                    ", ukey='" + ukey + '\'' +
                    '}';
        }
    }
}
