package cn.braletor.terminalsdk.bean;

/**
 * User ordersync response.
 */
public class UserOrdersyncBean extends UserResponseBean {
}
