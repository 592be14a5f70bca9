/*
 * Treats a string as empty when it is null or holds only whitespace.
 */
package com.company.project.jpush;

public class ExampleUtil {

    public static boolean isEmpty(String text) {
        return text == null || text.trim().length() == 0;
    }
}
