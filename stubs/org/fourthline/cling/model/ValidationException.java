// Stand-in for Cling 2 (not on Maven Central): a model validation error; jUPnP's own one is what its constructors throw.
package org.fourthline.cling.model;

public class ValidationException extends org.jupnp.model.ValidationException {
    public ValidationException(String message) {
        super(message);
    }
}
