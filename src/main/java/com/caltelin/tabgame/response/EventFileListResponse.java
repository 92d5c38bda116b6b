/*
 * Turns the "fileList" array of a success response into a list of files to download, each placed
 * under the app's private storage directory. Every entry's folder is prefixed with that directory,
 * and the entry is dropped when its folder and name resolve to a path outside it.
 */
package com.caltelin.tabgame.response;

import com.dorvario.client.download.FileToDownload;
import com.dorvario.core.utils.UtilStorage;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class EventFileListResponse extends SuccessResponse {

    private final ArrayList<FileToDownload> eventFiles = new ArrayList<>();

    public EventFileListResponse(JsonObject jObject) {
        super(jObject);
        JsonArray fileList = getArray(getDataElement(), "fileList");
        for (int i = 0; i < fileList.size(); i++) {
            JsonObject fileData = fileList.get(i).getAsJsonObject();
            String fName = getString(fileData, "fname");
            // The folder sent by the server is joined straight onto the private directory, so a
            // folder such as "../x" would escape it without the check below.
            String privateDir = UtilStorage.getPrivateDir();
            String fFolder = privateDir + getString(fileData, "ffolder");
            if (!isWithinDir(privateDir, fFolder, fName)) {
                continue;
            }
            Long fSize = getLong(fileData, "fsize");
            String fFrom = getString(fileData, "fwoher");
            eventFiles.add(new FileToDownload(fName, fFolder, fSize, fFrom));
        }
    }

    /**
     * Resolves both paths canonically, so "..", "." and symbolic links are settled before
     * comparing; a null name checks the folder alone, and an IOException counts as outside.
     */
    private static boolean isWithinDir(String baseDir, String folder, String name) {
        try {
            String base = new File(baseDir).getCanonicalPath();
            File targetFile = (name == null) ? new File(folder) : new File(folder, name);
            String target = targetFile.getCanonicalPath();
            // The separator is appended before the prefix test so that a sibling such as
            // "/data/appX" is not taken as inside "/data/app".
            return target.equals(base) || target.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    public ArrayList<FileToDownload> getEventFiles() {
        return eventFiles;
    }
}
