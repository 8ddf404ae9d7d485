package com.common.android.utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Parses a Unity stack trace, one frame a line such as
 * "Game.Player:Jump(Int32) (at Assets/Scripts/Player.cs:42)", into maps with the keys
 * "class", "method", "file" and "line" (always numeric; "0" when the frame names no line).
 */
public class UnityStackTrace {
    private static final Pattern AT = Pattern.compile("\\(at (.*):(\\d+)\\)\\s*$");

    public static List<Map<String, String>> parseStackTraceString(String stackTrace) {
        List<Map<String, String>> frames = new ArrayList<>();
        if (stackTrace == null) {
            return frames;
        }
        for (String raw : stackTrace.split("\n")) {
            String line = raw.trim();
            int paren = line.indexOf('(');
            String head = paren > 0 ? line.substring(0, paren).trim() : line;
            int sep = head.lastIndexOf(':');
            if (sep < 0) {
                sep = head.lastIndexOf('.');
            }
            if (sep <= 0 || sep == head.length() - 1) {
                continue;
            }
            Map<String, String> frame = new HashMap<>();
            frame.put("class", head.substring(0, sep));
            frame.put("method", head.substring(sep + 1));
            Matcher at = AT.matcher(line);
            boolean hasAt = at.find();
            frame.put("file", hasAt ? at.group(1) : "");
            frame.put("line", hasAt ? at.group(2) : "0");
            frames.add(frame);
        }
        return frames;
    }
}
