package app.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.channels.FileChannel;

public final class FileUtils {

    public static boolean copyFile(File source, File dest) {
        boolean success = false;

        // Both channels are closed on every path, a failed open or transfer included.
        try (FileChannel inChannel = new FileInputStream(source).getChannel();
             FileChannel outChannel = new FileOutputStream(dest).getChannel()) {

            if (inChannel != null && outChannel != null) {
                // A single transferTo call; success means it moved at least one byte, so an empty
                // source returns false.
                boolean transferred = inChannel.transferTo(0, inChannel.size(), outChannel) > 0;
                inChannel.close();
                outChannel.close();
                success = transferred;
            }

        } catch (IOException e) { }
        return success;
    }

    public static boolean writeString(File file, String s) {
        boolean success = false;

        // Overwrites any existing file; any IOException makes the result false. The writer is
        // closed on every path; closing it twice is harmless.
        try (FileWriter writer = new FileWriter(file)) {
            writer.write(s);
            writer.close();
            success = true;

        } catch (IOException e) { }
        return success;
    }
}
