/*
 * Abstract; subclasses decide how put fields are kept and where send delivers them.
 */
package com.solvetra.data_collector_common;

/**
 * One event on its way out: fields are put one by one, then send delivers them.
 */
public abstract class LogBuilderBase {

    public abstract void put(String key, String value);

    public abstract void send();
}
