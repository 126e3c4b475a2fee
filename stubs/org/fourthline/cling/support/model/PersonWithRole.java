// Stand-in for Cling 2 (not on Maven Central): a person with a role, handed on to jUPnP's.
package org.fourthline.cling.support.model;

public class PersonWithRole extends org.jupnp.support.model.PersonWithRole {
    public PersonWithRole(String name, String role) {
        super(name, role);
    }
}
