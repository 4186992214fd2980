package cn.braletor.terminalsdk.bean;

/**
 * User preorder response.
 */
public class UserPreorderBean extends UserResponseBean {
}
