package com.zenveza.gmanrainy.tweakerforhuawei.utils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Runs commands as root through the su found on PATH, as on a rooted phone.
 */
public class RootUtils {

    /**
     * Root is available when su runs commands as uid 0.
     */
    public static boolean isRootAvailable() {
        return executeSuCommand("id -u").trim().equals("0");
    }

    /**
     * Feeds the command to su and returns what it printed, errors included. When su cannot be
     * started, the reason is returned instead.
     */
    public static String executeSuCommand(String command) {
        try {
            Process process = new ProcessBuilder("su").redirectErrorStream(true).start();
            OutputStream outputStream = process.getOutputStream();
            outputStream.write((command + "\nexit\n").getBytes());
            outputStream.close();
            InputStream inputStream = process.getInputStream();
            ByteArrayOutputStream output = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int read;
            while ((read = inputStream.read(buffer)) != -1) {
                output.write(buffer, 0, read);
            }
            process.waitFor();
            return output.toString();
        } catch (Exception e) {
            return e.toString();
        }
    }

    public static boolean checkDirectoryExist(String path) {
        return executeSuCommand(String.format("[ -d \"%s\" ] && echo yes", path)).trim().equals("yes");
    }

    /**
     * The names in the directory, or null when it does not exist.
     */
    public static List<String> getDirectoryContent(String path) {
        if (!checkDirectoryExist(path))
            return null;
        List<String> names = new ArrayList<>();
        for (String name : executeSuCommand(String.format("ls \"%s\"", path)).split("\n")) {
            if (!name.isEmpty())
                names.add(name);
        }
        return names;
    }

    /**
     * Writes the image onto the partition with dd. Returns "0" on success, otherwise what dd said.
     */
    public static String flashImg(String image, String partitionPath) {
        String output = executeSuCommand(String.format("dd if=\"%s\" of=\"%s\" && echo 0", image, partitionPath)).trim();
        return output.endsWith("\n0") || output.equals("0") ? "0" : output;
    }
}
