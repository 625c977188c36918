// Stand-in for the exoplayer2 media engine (outside code that no registry here serves): a cache in
// one folder. Each resource is a file named by a hash of its key; the file "keys" lists the keys.
package com.google.android.exoplayer2.upstream.cache;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public final class SimpleCache implements Cache {
    private final File directory;
    private final File keysFile;
    /** File name by key, of the committed resources. */
    private final Map<String, String> names = new HashMap<>();
    private int nextTemporary;

    public SimpleCache(File directory) {
        this(directory, new NoOpCacheEvictor());
    }

    /**
     * The evictor is ignored, and two instances may share a folder here; the engine's SimpleCache
     * tells its evictor of each change and throws when the folder is already in use.
     */
    public SimpleCache(File directory, CacheEvictor evictor) {
        this.directory = directory;
        this.keysFile = new File(directory, "keys");
        directory.mkdirs();
        if (keysFile.exists()) {
            try (BufferedReader reader = new BufferedReader(
                    new InputStreamReader(new FileInputStream(keysFile), StandardCharsets.UTF_8))) {
                String line;
                while ((line = reader.readLine()) != null) {
                    int tab = line.indexOf('\t');
                    if (tab > 0 && new File(directory, line.substring(0, tab)).exists()) {
                        names.put(line.substring(tab + 1), line.substring(0, tab));
                    }
                }
            } catch (IOException e) {
                names.clear();
            }
        }
    }

    @Override
    public synchronized File startFile(String key) throws IOException {
        directory.mkdirs();
        File file = new File(directory, nameOf(key) + "." + (nextTemporary++) + ".tmp");
        if (!file.createNewFile() && !file.exists()) {
            throw new IOException("cannot create " + file);
        }
        return file;
    }

    @Override
    public synchronized void commitFile(String key, File file) throws IOException {
        File target = new File(directory, nameOf(key));
        if (target.exists() && !target.delete()) {
            throw new IOException("cannot replace " + target);
        }
        if (!file.renameTo(target)) {
            throw new IOException("cannot commit " + file);
        }
        names.put(key, target.getName());
        writeKeys();
    }

    @Override
    public synchronized File getCachedFile(String key) {
        String name = names.get(key);
        return name == null ? null : new File(directory, name);
    }

    @Override
    public synchronized Set<String> getKeys() {
        return new HashSet<>(names.keySet());
    }

    @Override
    public synchronized long getCacheSpace() {
        long space = 0;
        for (String name : names.values()) {
            space += new File(directory, name).length();
        }
        return space;
    }

    @Override
    public synchronized void removeResource(String key) {
        String name = names.remove(key);
        if (name != null) {
            new File(directory, name).delete();
            try {
                writeKeys();
            } catch (IOException ignored) {
                // The key list is rebuilt from the files that exist when the cache is next opened.
            }
        }
    }

    /**
     * Does nothing here, where the engine's release unlocks the folder for a new instance.
     */
    @Override
    public synchronized void release() {}

    private void writeKeys() throws IOException {
        try (Writer writer = new OutputStreamWriter(new FileOutputStream(keysFile), StandardCharsets.UTF_8)) {
            for (Map.Entry<String, String> entry : names.entrySet()) {
                writer.write(entry.getValue() + "\t" + entry.getKey() + "\n");
            }
        }
    }

    private static String nameOf(String key) {
        try {
            StringBuilder name = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-1").digest(key.getBytes(StandardCharsets.UTF_8))) {
                name.append(String.format("%02x", b));
            }
            return name.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
