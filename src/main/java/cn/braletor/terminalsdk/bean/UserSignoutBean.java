package cn.braletor.terminalsdk.bean;

/**
 * User signout response.
 */
public class UserSignoutBean extends UserResponseBean {
}
