// Stand-in for the licensed MultiEngine fingerprint-matching engine: no licence is ever
// accepted, so garnetor stays null, InitManEngine returns false and every matching call fails
// with an "engine not initialised" LastError. readFile does read the file for real.
package mantra.multiengine;

import com.garnetor.engine.garnetor;

import java.nio.file.Files;
import java.nio.file.Paths;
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
        try {
            return Files.readAllBytes(Paths.get(path));
        } catch (Exception e) {
            return null;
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
