// Stand-in for the licensed MultiEngine fingerprint-matching engine: no licence is ever
// accepted, so garnetor stays null, InitManEngine returns false and every matching call fails
// with an "engine not initialised" LastError. readFile does read the file for real.
package mantra.multiengine;

import com.garnetor.engine.garnetor;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

public class MultiEngine {
    private static final String NOT_INITIALISED = "Matching engine not initialised: no licensed engine is loaded";
    private static final String LICENCE_NOT_ACCEPTED = "Licence not accepted: no licensed matching engine is available";

    public String LastError = "";
    public garnetor garnetor = null;

    public MultiEngine() {
    }

    /**
     * Returns the file's bytes, or null when it does not exist or cannot be read.
     */
    public byte[] readFile(String path) {
        if (path == null) {
            return null;
        }
        File file = new File(path);
        if (!file.isFile() || !file.canRead()) {
            return null;
        }
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            return out.toByteArray();
        } catch (IOException e) {
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    // nothing more to do
                }
            }
        }
    }

    public boolean InitManEngine(byte[] licence, String dir, String dbName) {
        LastError = LICENCE_NOT_ACCEPTED;
        return false;
    }

    /**
     * Returns 0, which callers read as "no match".
     */
    public int FindUser(byte[] image) {
        LastError = NOT_INITIALISED;
        return 0;
    }

    public int[] FindUsersFromICS(List<byte[]> icsTemplates) {
        LastError = NOT_INITIALISED;
        return new int[0];
    }

    public byte[] GetICSTemplate(byte[] image) {
        LastError = NOT_INITIALISED;
        return null;
    }

    public boolean RegisterUserAs(List<byte[]> icsTemplates, int userId) {
        LastError = NOT_INITIALISED;
        return false;
    }

    public boolean RemoveUser(int userId) {
        LastError = NOT_INITIALISED;
        return false;
    }

    public boolean RemoveAllUser() {
        LastError = NOT_INITIALISED;
        return false;
    }
}
