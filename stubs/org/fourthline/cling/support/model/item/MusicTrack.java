// Stand-in for Cling 2 (not on Maven Central): a DIDL music track, handed on to jUPnP's.
package org.fourthline.cling.support.model.item;

import org.jupnp.support.model.PersonWithRole;
import org.jupnp.support.model.Res;

public class MusicTrack extends org.jupnp.support.model.item.MusicTrack {
    public MusicTrack(String id, String parentID, String title, String creator, String album, PersonWithRole artist, Res... resources) {
        super(id, parentID, title, creator, album, artist, resources);
    }
}
