// Replacement for the multi-channel packaging tool's reader, MCPTool (not served by Maven
// Central). The packaging tool writes the channel block into the comment of the APK's zip
// archive; this reads it back.
package com.android.zgj.multiChannelPackageTool;

import android.content.Context;

import java.io.IOException;
import java.util.zip.ZipFile;

public final class MCPTool {
    private MCPTool() {
    }

    /**
     * The channel block packaged into this app's APK, or defValue when none is packaged or the APK
     * cannot be read. password: callers pass null; a block written with a password is not read
     * here.
     */
    public static String getChannelId(Context context, String password, String defValue) {
        if (password != null) {
            return defValue;
        }
        try (ZipFile apk = new ZipFile(context.getApplicationInfo().sourceDir)) {
            String comment = apk.getComment();
            return comment == null || comment.isEmpty() ? defValue : comment;
        } catch (IOException | RuntimeException e) {
            return defValue;
        }
    }
}
