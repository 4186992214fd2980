package cn.braletor.terminalsdk.bean;

/**
 * User accesstoken response.
 */
public class UserAccesstokenBean extends UserResponseBean {
}
