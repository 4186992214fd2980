package cn.braletor.terminalsdk.bean;

import java.io.Serializable;

/**
 * Parameters carried as JSON in a native message's desc. Nothing reads its fields.
 */
public class SJPrametEntity implements Serializable {
}
