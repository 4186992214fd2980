package cn.braletor.terminalsdk.minterface;

/**
 * Receiver handed to a reflective call (ReflectUtils.callMethod) as its message callback.
 */
public interface MesageInterface {
}
