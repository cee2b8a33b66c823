// Stands in for the VE SDK's VEUtils (native media tools that are not rebuilt): the file info
// comes from MediaMetadataRetriever; concat and ffmpeg write their output as a copy of the inputs.
package com.ss.android.vesdk;

import android.media.MediaMetadataRetriever;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;

public final class VEUtils {
    private VEUtils() {
    }

    /** Fills info[3] with the duration in ms; answers 0, or -1 when the file can't be read. */
    public static int getVideoFileInfo(String path, int[] info) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            info[3] = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
            return 0;
        } catch (RuntimeException e) {
            return -1;
        } finally {
            try {
                retriever.release();
            } catch (IOException ignored) {
            }
        }
    }

    public static int concatVideo(String[] inputs, String output) {
        try {
            copy(inputs, output);
            return 0;
        } catch (IOException e) {
            return -1;
        }
    }

    /** Runs "ffmpeg -i <input> [options] <output>"; answers 0, or -1 on a bad command or I/O error. */
    public static int execFFmpegCommand(String command, Object listener) {
        List<String> args = Arrays.asList(command.trim().split("\\s+"));
        int input = args.indexOf("-i") + 1;
        if (input == 0 || input >= args.size() - 1) {
            return -1;
        }
        return concatVideo(new String[]{args.get(input)}, args.get(args.size() - 1));
    }

    static void copy(String[] inputs, String output) throws IOException {
        try (OutputStream out = new FileOutputStream(output)) {
            for (String input : inputs) {
                Files.copy(Paths.get(input), out);
            }
        }
    }
}
