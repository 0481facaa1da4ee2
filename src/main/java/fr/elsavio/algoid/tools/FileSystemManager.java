/*
 * Static helpers that keep the app's files under an "Algoid" folder on external storage and its
 * cached model in the app's private files dir. Source text goes out through saveFile and comes
 * back through load or loadFile, both as UTF-8. The model is cached with Java serialization by
 * serializeToCash and read back by deserializeFromCash, which yields null on any failure;
 * getDefaultModel builds a fresh model from the demo sample instead. Samples are installed by
 * clearAppDirs followed by copySamples, which creates only one directory level per recursion and
 * so relies on the folders clearAppDirs makes.
 */
package fr.elsavio.algoid.tools;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.Environment;
import android.util.Log;

import fr.elsavio.algoid.MainModel;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;

public class FileSystemManager {

    /**
     * Folder name under the external storage root; every toAppPath result sits inside it.
     */
    public static final String BASE_PATH = "Algoid";
    public static final String SOURCE_EXTENSION = ".al";
    public static final String ANALYTICS_FILE = ".analytics";
    public static final String CACHE_FILENAME = ".current.ser";
    public static final String DEMO_FILE = "examples/demo.al";
    public static final String DEFAULT_FILE = "current.al";
    public static final String SAMPLE_PATH = "examples";
    public static final String PLUGIN_PATH = "plugins";
    public static final String PLUGIN_CACHE_PATH = PLUGIN_PATH;
    public static final String CATCHWORD_FILE = ".catchword";

    public static final String PATH_SEPARATOR = "/";

    public static final String PLUGIN_EXT       = ".apk";
    public static final String PLUGIN_MAIN_CLASS     = "PluginImplementation";

    /**
     * Chunk size for the stream reads in load and copyFile.
     */
    public static final int BUFFER_LENGTH    = 1024;


    private FileSystemManager() {}

    /**
     * Builds <external storage>/Algoid/<path>; an empty path yields the folder itself with a
     * trailing separator, which sampleExists and clearAppDirs rely on.
     */
    public static String toAppPath(String path) {
        return Environment.getExternalStorageDirectory().getAbsolutePath() + PATH_SEPARATOR + BASE_PATH + PATH_SEPARATOR + path;
    }

    /**
     * Gives the empty string when reading fails, so callers can't tell a missing file from an
     * empty one; the error is only logged.
     */
    public static String loadFile(String filename) {
        Log.d(FileSystemManager.class.getName(), String.format("Load file [%s]", filename));
        String source = "";
        try {
            source = load(filename);
        } catch (IOException e) {
            Log.e(FileSystemManager.class.getName(), e.getMessage());
        }
        return source;
    }

    /**
     * The stream is closed once read, or when an IOException occurs.
     */
    public static String load(String filename) throws IOException {
        // in stays null if opening throws, so the catch block only closes a stream that was
        // actually opened.
        FileInputStream in = null;
        try {
            File source = new File(filename);
            in = new FileInputStream(source);
            String content = load(in);
            in.close();
            return content;
        } catch (IOException e) {
            if(in != null) {
                try {
                    in.close();
                } catch (IOException e1) {

                }
            }
            // Rethrows the original exception after the best-effort close, whose own failure is
            // swallowed.
            throw e;
        }
    }

    /**
     * Reads the whole stream, then decodes it once as UTF-8 (the charset saveFile writes).
     */
    public static String load(InputStream in) throws IOException {
        // Collecting raw bytes before decoding keeps a multi-byte UTF-8 character intact when it
        // is split across two reads.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[BUFFER_LENGTH];
        // read returns -1 at end of stream, which ends the loop.
        for(int readed = in.read(buffer); readed >= 0; readed = in.read(buffer)) {
            bytes.write(buffer, 0, readed);
        }
        return bytes.toString("UTF-8");
    }

    public static void saveFile(String filename, String content) {
        Log.d(FileSystemManager.class.getName(), String.format("Save file [%s]", filename));
        FileOutputStream fileStream = null;
        OutputStreamWriter outputWriter = null;

        try {
            File root = new File(filename);
            // createNewFile does nothing if the file exists; FileOutputStream then truncates it,
            // so content fully replaces the earlier file.
            root.createNewFile();
            fileStream = new FileOutputStream(root);

            outputWriter = new OutputStreamWriter(fileStream, "UTF-8");
            outputWriter.write(content);
            // flush is what moves the writer's buffered, encoded text into fileStream, which the
            // finally block closes before the writer.
            outputWriter.flush();

        } catch(FileNotFoundException e) {
            // Failures are only logged; the caller gets no signal that the save did not happen.
            Log.e(FileSystemManager.class.getName(), e.getMessage());
        } catch(IOException e) {
            Log.e(FileSystemManager.class.getName(), e.getMessage());
        } finally {
            try {
                if(fileStream != null) {
                    fileStream.close();
                }
                if(outputWriter != null) {
                    outputWriter.close();
                }
            } catch (IOException e) {
                // nothing to do
            }
        }
    }

    /**
     * Overwrites .current.ser in the app's private files dir with the whole model graph; MainModel
     * and everything it references must be Serializable, or writeObject throws, the error is
     * logged, and the cache is left incomplete.
     */
    public static void serializeToCash(Context context, MainModel model) {
        File path = new File(context.getFilesDir(), CACHE_FILENAME);
        ObjectOutputStream o = null;
        try {
            o = new ObjectOutputStream(new FileOutputStream(path));
            o.writeObject(model);
            o.flush();
        } catch (FileNotFoundException e) {
            Log.e(FileSystemManager.class.getName(), e.getMessage());
            e.printStackTrace();
        } catch (IOException e) {
            Log.e(FileSystemManager.class.getName(), e.getMessage());
            e.printStackTrace();
        } finally {
            if(o != null) {
                try {
                    o.close();
                } catch (IOException e) {
                    Log.e(FileSystemManager.class.getName(), e.getMessage());
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Returns null when the cache does not exist yet, cannot be read, or holds classes that cannot
     * be resolved, so callers must handle null.
     */
    public static MainModel deserializeFromCash(Context context) {
        MainModel currentModel = null;
        File path = new File(context.getFilesDir(), CACHE_FILENAME);
        ObjectInputStream o = null;
        try {
            o = new ObjectInputStream(new FileInputStream(path));
            currentModel = (MainModel) o.readObject();
        } catch (FileNotFoundException e) {
            // in case of first access cash file is not found
            Log.w(FileSystemManager.class.getName(), "cache file not found, first use !");
        } catch (IOException e) {
            Log.e(FileSystemManager.class.getName(), "deserialize error !");
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            Log.e(FileSystemManager.class.getName(), "deserialize error !");
            e.printStackTrace();
        } finally {
            if(o != null) {
                try {
                    o.close();
                } catch (IOException e) {
                    Log.e(FileSystemManager.class.getName(), "deserialize error !");
                    e.printStackTrace();
                }
            }
        }
        return currentModel;
    }

    /**
     * Starts from debug off and step mode on, pointing at examples/demo.al under the app folder.
     */
    public static MainModel getDefaultModel(Context context) {
        String filename = FileSystemManager.toAppPath(DEMO_FILE);
        MainModel result = new MainModel();
        result.setDebug(false);
        result.setStep(true);
        // The current file is set before loading, so it names the demo even when reading fails and
        // setSourceCode is skipped.
        result.setCurrentFile(new File(filename));
        try {
            result.setSourceCode(load(filename));
        } catch (IOException e) {
            Log.e(FileSystemManager.class.getName(), "demo file loading error !");
            e.printStackTrace();
        }
        return result;
    }

    /**
     * True once the Algoid folder exists, whether or not it holds any samples.
     */
    public static boolean sampleExists() {
        String dirName = toAppPath("");
        File dir = new File(dirName);
        return dir.exists();
    }

    /**
     * Deletes children before the directory itself, since File.delete will not remove a non-empty
     * directory; delete results are ignored.
     */
    public static void deleteRecursive(File fileOrDirectory) {
        if (fileOrDirectory.isDirectory()) {
            for (File child : fileOrDirectory.listFiles()) {
                deleteRecursive(child);
            }
        }
        fileOrDirectory.delete();
    }

    /**
     * Ensures the base folder exists, then replaces examples with an empty directory, so samples
     * no longer in the assets don't linger after a fresh copySamples.
     */
    public static void clearAppDirs() {
        File folder = new File(toAppPath(""));
        folder.mkdirs();
        File samples = new File(toAppPath(SAMPLE_PATH));
        if(samples.exists()) {
            deleteRecursive(samples);
        }
        samples.mkdirs();
    }

    /**
     * Mirrors an asset directory into the same relative path under the app folder: names
     * containing ".al" are copied as files, and every other entry is treated as a subdirectory,
     * created and recursed into. Because the test is contains, a name like "x.al.bak" also counts
     * as a source file.
     */
    public static void copySamples(Context context, String path) {
        AssetManager assetManager = context.getAssets();
        String[] files = null;
        try {
            files = assetManager.list(path);
            for(String filename : files) {
                // Each entry has its own try, so one failed copy is logged and the remaining
                // entries are still processed.
                try {
                    String source = path + PATH_SEPARATOR + filename;
                    String dest = FileSystemManager.toAppPath(path + PATH_SEPARATOR + filename);
                    File file = new File(dest);

                    if(filename.contains(SOURCE_EXTENSION)) {
                        file.createNewFile();
                        // try-with-resources closes both streams even when the copy throws.
                        try (InputStream in = assetManager.open(source);
                                OutputStream out = new FileOutputStream(dest)) {
                            copyFile(in, out);
                            Log.d(FileSystemManager.class.getName(), String.format("Create file [%s]", dest));
                            out.flush();
                        }
                    } else {
                        // mkdir creates a single level, so the parent must already exist from the
                        // enclosing call or from clearAppDirs.
                        file.mkdir();
                        copySamples(context, source);
                    }
                } catch(Exception e) {
                    Log.e(FileSystemManager.class.getName(), e.getMessage());
                    e.printStackTrace();
                }
            }
        } catch (IOException e) {
            Log.e(FileSystemManager.class.getName(), e.getMessage());
        }
    }

    /**
     * Copies until read returns -1; closing both streams is left to the caller.
     */
    private static void copyFile(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[BUFFER_LENGTH];
        int read;
        while((read = in.read(buffer)) != -1){
            out.write(buffer, 0, read);
        }
    }
}
