/*
 * Holds the stored settings of one root entry as public fields with defaults. Other code reads and
 * sets the fields directly; the class is Serializable for Java object streams and Cloneable for
 * copies. clone returns a field-by-field copy that shares no mutable state with the original,
 * because every field is a primitive or an immutable String.
 */
package com.seldetra.serversultimate.library.dataserializable;

import java.io.Serializable;

public class DataSaveServersRoots implements Serializable, Cloneable {  

	/**
	 * Java serialization checks this value against the one recorded in a saved stream, so changing
	 * it makes instances saved earlier fail to load.
	 */
	private static final long serialVersionUID = 7776815772263141540L;

	public int _version=1;

	
	// General
	public String general_uniqueid="";
	public String general_uniqueid_short="";
	public int general_uniqueid_number=0;
	public String general_name="";
	public String general_servertype="";
	public String general_docname="";
	public String general_docroot="/";
	public String general_username="";
	public String general_password="";
	public String general_alias="";//alias
	public int general_storagelengthmb=20;//storagestatsoutlengthmb
	public String general_storagekind="async";//storagekind
	public String general_comment="";//comment
	public String general_validuserlist="";//valid_user_list
	public String general_invaliduserlist="";//invalid_user_list
	public String general_fstype="";
	
	public int general_maxconnections=0;//max_connections_rec;
	
	public boolean general_readonly=false;//readonly
	public boolean general_enableguests=false;//enable_guests
	public boolean general_announcedinbrowselist=true;//announced_in_browselist
	public boolean general_hidedotfiles=true;//hidedotfiles
	public boolean general_deletereadonly=true;//delete_readonly
	public boolean general_symlinks_follow=true;//follow_symlinks
	public boolean general_symlinks_wide=true;//wide-links
	public boolean general_readwrite_users_setcustom=false;//bool_yesno_write_users = 0;1
	public String general_write_users="";//write_users_filelist (one per row)
	public String general_read_users="";//read_users_filelist (one per row)

	public DataSaveServersRoots() {
	}
	
	/**
	 * Object.clone does not throw CloneNotSupportedException here, because the class implements
	 * Cloneable.
	 */
	public Object clone() throws CloneNotSupportedException {
		Object o = super.clone();
        return o;
    }

}
