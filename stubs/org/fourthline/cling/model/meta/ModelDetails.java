// Stand-in for Cling 2 (not on Maven Central): a device's model, handed on to jUPnP's.
package org.fourthline.cling.model.meta;

public class ModelDetails extends org.jupnp.model.meta.ModelDetails {
    public ModelDetails(String modelName, String modelDescription, String modelNumber) {
        super(modelName, modelDescription, modelNumber);
    }
}
