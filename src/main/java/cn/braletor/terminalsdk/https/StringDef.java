package cn.braletor.terminalsdk.https;

/**
 * Annotation that holds an array of allowed string values.
 */
public @interface StringDef
{
    String[] value();
}
