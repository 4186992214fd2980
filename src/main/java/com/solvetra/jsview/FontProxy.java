/*
 * Forwards font registration to static methods through StaticSettingInvoker handles kept in slots:
 * slot 0 serves addFont and slot 1 serves applyEmojiFont. Each handle gets a method name and
 * parameter types on first use and is reused afterwards. typeOwner is stored here and read back
 * through the static getTypeOwner.
 */
package com.solvetra.jsview;

import android.graphics.Typeface;

import java.util.ArrayList;

public class FontProxy {
    private Class<?> typeOwner = null;

    public static Class getTypeOwner(FontProxy proxy) {
        return proxy.typeOwner;
    }

    public void setTypeOwner(Class<?> clazz) {
        this.typeOwner = clazz;
    }

    private ArrayList<StaticSettingInvoker> handles = new ArrayList<StaticSettingInvoker>();

    /**
     * Grows the list in blocks of ten filled with nulls, then creates the handle lazily. For index
     * 1 on an empty list, ensureCap is (1/10+1)*10 = 10, so ten entries are added.
     */
    private StaticSettingInvoker getHandle(int index) {
        if (index > handles.size() - 1) {
            int curSize = handles.size();
            int stepLength = 10;
            int ensureCap = (index / stepLength + 1) * stepLength;

            handles.ensureCapacity(ensureCap);
            for (int i = curSize; i < ensureCap; ++i) {
                handles.add(null);
            }
        }

        StaticSettingInvoker v = handles.get(index);
        if (v == null) {
            v = new StaticSettingInvoker(this);
            handles.set(index, v);
        }

        return v;
    }

    public void addFont(String fontName, Typeface typeface) {
        StaticSettingInvoker call = getHandle(0);
        if (call.method == null && call.methodName == null){
            call.paramTypes = new Class[]{String.class, Typeface.class};
            call.methodName = "addFont";
        }

        call.invokeStatic(fontName, typeface);
    }

    // 设置emoji字体
    public void applyEmojiFont(Typeface typeface) {
        StaticSettingInvoker call = getHandle(1);
        if (call.method == null && call.methodName == null){
            call.paramTypes = new Class[]{Typeface.class};
            call.methodName = "applyEmojiFont";
        }

        call.invokeStatic(typeface);
    }
}
