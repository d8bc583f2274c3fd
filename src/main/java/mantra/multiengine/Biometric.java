/*
 * Holds a biometric value with its width, height and type, which defaults to RAW.
 */
package mantra.multiengine;

public class Biometric {
    public int height;
    public EngineEnums.BiometricType type;
    public byte[] value;
    public int width;

    public Biometric() {
        this.type = EngineEnums.BiometricType.RAW;
    }
}
