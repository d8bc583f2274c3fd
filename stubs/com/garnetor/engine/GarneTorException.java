// Stand-in for the checked exception of the licensed garnetor matching engine. Thrown by the
// stand-in garnetor, which is never created because no licence is ever accepted.
package com.garnetor.engine;

public class GarneTorException extends Exception {
    private static final long serialVersionUID = 1L;

    public GarneTorException(String message) {
        super(message);
    }
}
