/*
 * Holds a server answer whose payload is a list, and returns it typed as such.
 */
package com.company.project.global;

import java.util.List;

/** A server answer whose data is a list. */
public class ResultListJson extends ResultJson {

    public ResultListJson(int code, String message, List data) {
        super(code, message, data);
    }

    @Override
    public List getData() {
        // The constructor accepts only a List, so this cast always matches.
        return (List) super.getData();
    }
}
