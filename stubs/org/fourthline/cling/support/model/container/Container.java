// Stand-in for Cling 2 (not on Maven Central): a DIDL container, handed on to jUPnP's. Its children are Cling containers, as the callers iterate them.
package org.fourthline.cling.support.model.container;

import java.util.List;

import org.fourthline.cling.support.model.WriteStatus;

public class Container extends org.jupnp.support.model.container.Container {

    @Override
    @SuppressWarnings("rawtypes")
    public List getContainers() {
        return super.getContainers();
    }

    public void setWriteStatus(WriteStatus status) {
        super.setWriteStatus(status.toJupnp());
    }
}
