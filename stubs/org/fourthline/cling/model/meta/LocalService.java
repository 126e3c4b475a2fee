// Stand-in for Cling 2 (not on Maven Central): a local service, handed on to jUPnP's.
package org.fourthline.cling.model.meta;

import java.util.Map;
import java.util.Set;

import org.jupnp.model.ValidationException;
import org.jupnp.model.action.ActionExecutor;
import org.jupnp.model.meta.Action;
import org.jupnp.model.meta.StateVariable;
import org.jupnp.model.state.StateVariableAccessor;
import org.jupnp.model.types.ServiceId;
import org.jupnp.model.types.ServiceType;

@SuppressWarnings("rawtypes")
public class LocalService<T> extends org.jupnp.model.meta.LocalService<T> {
    public LocalService(ServiceType type, ServiceId id, Map<Action, ActionExecutor> actions,
            Map<StateVariable, StateVariableAccessor> stateVariables, Set<Class> stringConvertibleTypes,
            boolean supportsQueryStateVariables) throws ValidationException {
        super(type, id, actions, stateVariables, stringConvertibleTypes, supportsQueryStateVariables);
    }
}
