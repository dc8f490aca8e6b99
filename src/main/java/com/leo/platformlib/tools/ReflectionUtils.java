package com.leo.platformlib.tools;

import java.lang.reflect.Field;

public class ReflectionUtils {
    /**
     * Sets the named field, declared by the object's class or one of its superclasses.
     */
    public static void setField(Object target, String name, Object value) {
        for (Class<?> type = target.getClass(); type != null; type = type.getSuperclass()) {
            try {
                Field field = type.getDeclaredField(name);
                field.setAccessible(true);
                field.set(target, value);
                return;
            } catch (NoSuchFieldException e) {
                // look in the superclass
            } catch (IllegalAccessException e) {
                Debug.e("AD_LOG_PL", "set field " + name + " failed: " + e);
                return;
            }
        }
    }
}
