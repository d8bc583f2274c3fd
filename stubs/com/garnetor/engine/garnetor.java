// Stand-in for the licensed garnetor matching engine. No licence is ever accepted, so
// MultiEngine never creates one; if it were called anyway, every method throws
// GarneTorException("engine not loaded").
package com.garnetor.engine;

public class garnetor {

    public int getUserCount() throws GarneTorException {
        throw new GarneTorException("engine not loaded");
    }

    public LicenseInfo getLicenseInfo() throws GarneTorException {
        throw new GarneTorException("engine not loaded");
    }
}
