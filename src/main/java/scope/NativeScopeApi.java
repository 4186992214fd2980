package scope;

/**
 * Marks the class that takes scope changes to native code.
 */
public interface NativeScopeApi {
}
