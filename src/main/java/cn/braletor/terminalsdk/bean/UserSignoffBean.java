package cn.braletor.terminalsdk.bean;

/**
 * User signoff response.
 */
public class UserSignoffBean extends UserResponseBean {
}
