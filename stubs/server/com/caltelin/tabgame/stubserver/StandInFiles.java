/*
 * Stand-in for the game's server, for tests and the local launcher: the files that it names for download
 * (branding and offline zips, coin, waypoint, emergency and gallery images, uploads), made in memory.
 */
package com.caltelin.tabgame.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

final class StandInFiles {

    private static final String[] BRANDING = {"branding_logo.png", "branding_footer_logo.png", "branding_footer.png", "branding_background.png"};

    /** Files by name; a download is found by the last segment of its path. */
    private final Map<String, byte[]> files = new ConcurrentHashMap<>();
    private final JsonArray events;

    StandInFiles(JsonArray events) {
        this.events = events;
        put("gallery_title.png", png(64, 32, Color.ORANGE));
        put("gallery_logo.png", png(32, 32, Color.BLUE));
        for (JsonElement e : events) {
            JsonObject event = e.getAsJsonObject();
            String emergency = event.getAsJsonObject("data").has("evnotfallbild")
                    ? event.getAsJsonObject("data").get("evnotfallbild").getAsString() : "";
            if (!emergency.isEmpty()) put(emergency, png(32, 32, Color.RED));
            for (String name : waypointImages(event)) put(name, png(32, 24, Color.GREEN));
            for (JsonElement w : event.getAsJsonArray("waypoints")) {
                JsonElement coin = w.getAsJsonObject().get("tbild");
                if (coin != null) put(coin.getAsString() + ".png", png(16, 16, Color.YELLOW));
            }
        }
    }

    String put(String name, byte[] content) {
        String safe = name.replaceAll("[^A-Za-z0-9._-]", "_");
        files.put(safe, content);
        return safe;
    }

    byte[] get(String name) {
        return files.get(name);
    }

    /** The file named by the last segment of a download path, or null. */
    byte[] forPath(String path) {
        return files.get(path.substring(path.lastIndexOf('/') + 1));
    }

    String brandingZip(String eventId) {
        String name = "branding_" + eventId + ".zip";
        if (!files.containsKey(name)) {
            Map<String, byte[]> entries = new LinkedHashMap<>();
            for (String image : BRANDING) entries.put(image, png(48, 16, Color.MAGENTA));
            put(name, zip(entries));
        }
        return name;
    }

    String offlineZip(String eventId) {
        String name = "offline_" + eventId + ".zip";
        if (!files.containsKey(name)) {
            Map<String, byte[]> entries = new LinkedHashMap<>();
            for (JsonElement e : events) {
                JsonObject event = e.getAsJsonObject();
                if (!event.getAsJsonObject("data").get("id_event").getAsString().equals(eventId)) continue;
                for (String image : waypointImages(event)) entries.put(image, files.get(image));
            }
            put(name, zip(entries));
        }
        return name;
    }

    private static Set<String> waypointImages(JsonObject event) {
        Set<String> names = new LinkedHashSet<>();
        for (JsonElement w : event.getAsJsonArray("waypoints")) {
            JsonObject waypoint = w.getAsJsonObject();
            if (waypoint.has("bilder")) waypoint.getAsJsonArray("bilder").forEach(b -> names.add(b.getAsString()));
            JsonObject quest = waypoint.getAsJsonObject("raetsel");
            JsonObject images = quest == null ? null : quest.getAsJsonObject("rabilder");
            if (images != null) {
                for (String key : new String[]{"task", "descr"}) {
                    if (images.has(key)) images.getAsJsonArray(key).forEach(b -> names.add(b.getAsString()));
                }
            }
        }
        return names;
    }

    static byte[] png(int width, int height, Color color) {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < width; x++) {
            for (int y = 0; y < height; y++) image.setRGB(x, y, (x + y) % 8 == 0 ? Color.WHITE.getRGB() : color.getRGB());
        }
        try (ByteArrayOutputStream out = new ByteArrayOutputStream()) {
            ImageIO.write(image, "png", out);
            return out.toByteArray();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static byte[] zip(Map<String, byte[]> entries) {
        try (ByteArrayOutputStream bytes = new ByteArrayOutputStream()) {
            try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
                for (Map.Entry<String, byte[]> entry : entries.entrySet()) {
                    zip.putNextEntry(new ZipEntry(entry.getKey()));
                    zip.write(entry.getValue());
                    zip.closeEntry();
                }
            }
            return bytes.toByteArray();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Width and height of an uploaded image, 0 x 0 when it is none that ImageIO reads (e.g. a video). */
    static int[] imageSize(byte[] content) {
        try {
            BufferedImage image = ImageIO.read(new ByteArrayInputStream(content));
            return image == null ? new int[]{0, 0} : new int[]{image.getWidth(), image.getHeight()};
        } catch (IOException e) {
            return new int[]{0, 0};
        }
    }
}
