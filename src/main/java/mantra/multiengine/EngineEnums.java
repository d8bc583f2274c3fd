/*
 * Holds BiometricType, the three values a Biometric's type field can take.
 */
package mantra.multiengine;

public class EngineEnums {

    public enum BiometricType {
        RAW,
        BMP,
        ICS
    }
}
