/*
 * Each non-empty line becomes one record of the given kind and media.
 */
package com.nortevia.xecure.util;

import java.util.ArrayList;

/** Splits a core list (records on lines, fields by tabs) into XDetailData records. */
public class XDetailDataParser {
    public static ArrayList<XDetailData> parse(String data, int kind) { return parse(data, kind, 0); }

    public static ArrayList<XDetailData> parse(String data, int kind, int mediaID) {
        ArrayList<XDetailData> list = new ArrayList<>();
        if (data == null) return list;
        for (String line : data.split("\n")) {
            if (line.isEmpty()) continue;
            // The -1 limit keeps trailing empty fields, so "a\t\t" gives three fields and the
            // positions stay fixed.
            list.add(new XDetailData(line.split("\t", -1), kind, mediaID));
        }
        return list;
    }
}
