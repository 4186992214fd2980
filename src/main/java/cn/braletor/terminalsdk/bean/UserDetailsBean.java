package cn.braletor.terminalsdk.bean;

/**
 * User details response.
 */
public class UserDetailsBean extends UserResponseBean {
}
