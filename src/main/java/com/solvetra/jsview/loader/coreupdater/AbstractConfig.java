/*
 * Base for the Gson-mapped config beans: assign copies field values across by reflection, and
 * toString renders the object as JSON.
 */
package com.solvetra.jsview.loader.coreupdater;

import com.google.gson.Gson;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;

public class AbstractConfig {
    /**
     * Collects declared fields, private and static included, from ac's runtime class up to Object
     * and sets each on this; a field this object lacks makes Field.set fail, rethrown as
     * RuntimeException after earlier fields are copied.
     */
    public void assign(AbstractConfig ac) {
        ArrayList<Field> fields = new ArrayList<>();
        for (Class superClass = ac.getClass();
             superClass != null;
             superClass = superClass.getSuperclass()) {
            fields.addAll(Arrays.asList(superClass.getDeclaredFields()));
        }
        try {
            for (Field f : fields) {
                f.setAccessible(true);
                f.set(this, f.get(ac));
            }
        } catch (Exception ex) {
            throw new RuntimeException(ex);
        }
    }

    @Override
    public String toString() {
        return new Gson().toJson(this);
    }
}
