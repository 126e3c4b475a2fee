// Stand-in for Cling 2 (not on Maven Central): reads an annotated service class into a local service, handed on to jUPnP's binder.
package org.fourthline.cling.binding.annotations;

import java.util.Map;
import java.util.Set;

import org.fourthline.cling.model.meta.LocalService;
import org.jupnp.binding.LocalServiceBindingException;
import org.jupnp.model.action.ActionExecutor;
import org.jupnp.model.meta.Action;
import org.jupnp.model.meta.StateVariable;
import org.jupnp.model.state.StateVariableAccessor;
import org.jupnp.model.types.ServiceId;
import org.jupnp.model.types.ServiceType;

public class AnnotationLocalServiceBinder extends org.jupnp.binding.annotations.AnnotationLocalServiceBinder {

    @Override
    public LocalService read(Class<?> clazz) throws LocalServiceBindingException {
        return (LocalService) super.read(clazz);
    }

    @Override
    @SuppressWarnings({"rawtypes", "unchecked"})
    public LocalService read(Class<?> clazz, ServiceId id, ServiceType type, boolean supportsQueryStateVariables,
            Set<Class> stringConvertibleTypes) throws LocalServiceBindingException {
        Map<StateVariable, StateVariableAccessor> stateVariables = readStateVariables(clazz, stringConvertibleTypes);
        Map<Action, ActionExecutor> actions = readActions(clazz, stateVariables, stringConvertibleTypes);
        try {
            return new LocalService(type, id, actions, stateVariables, stringConvertibleTypes, supportsQueryStateVariables);
        } catch (org.jupnp.model.ValidationException e) {
            throw new LocalServiceBindingException("Validation of service failed: " + e.getMessage(), e);
        }
    }
}
