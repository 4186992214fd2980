package cn.braletor.terminalsdk.bean;

/**
 * User signin response.
 */
public class UserSigninBean extends UserResponseBean {
}
