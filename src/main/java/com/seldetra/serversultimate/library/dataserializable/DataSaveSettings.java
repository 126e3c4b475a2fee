/*
 * Holds application-wide settings as public fields. They cover package names, service behaviour,
 * logging, email, protection, layout, the save location, timeouts and encryption. Other code reads
 * and writes the fields directly, serializes the object and copies it with clone. There is no
 * logic beyond the shallow clone.
 */
package com.seldetra.serversultimate.library.dataserializable;

import java.io.Serializable;

public class DataSaveSettings implements Serializable, Cloneable {  
	/**
	 * Java serialization matches this value against saved streams, and changing it makes settings
	 * saved earlier fail to load.
	 */
	private static final long serialVersionUID = 7776815772263141540L;

	public int _version=1;
	
	
	public String general_uniqueid="";
	public String general_uniqueid_short="";
	public int general_uniqueid_number=0;
	public String general_name="";
	
	public String general_packagename="";
	public String general_packagename_free="";
	public String general_packagename_paid="";
	public String general_packagename_service="";
	
	
	// Service Settings
	public boolean settings_keepwifilock=true;
	public boolean settings_keepdevicealive=true;
	public boolean settings_keepdevicealive_full=false;
	public boolean settings_startonboot=false;
	public boolean settings_showserviceicon=true;
	
	/**
	 * The 26 per-letter flags that follow, packa to packz, each default to true, as this one does.
	 */
	public boolean settings_showserviceicon_allpacks=true;

	public boolean settings_showserviceicon_packa=true;
	public boolean settings_showserviceicon_packb=true;
	public boolean settings_showserviceicon_packc=true;
	public boolean settings_showserviceicon_packd=true;
	public boolean settings_showserviceicon_packe=true;
	public boolean settings_showserviceicon_packf=true;
	public boolean settings_showserviceicon_packg=true;
	public boolean settings_showserviceicon_packh=true;
	public boolean settings_showserviceicon_packi=true;
	public boolean settings_showserviceicon_packj=true;
	public boolean settings_showserviceicon_packk=true;
	public boolean settings_showserviceicon_packl=true;
	public boolean settings_showserviceicon_packm=true;
	public boolean settings_showserviceicon_packn=true;
	public boolean settings_showserviceicon_packo=true;
	public boolean settings_showserviceicon_packp=true;
	public boolean settings_showserviceicon_packq=true;
	public boolean settings_showserviceicon_packr=true;
	public boolean settings_showserviceicon_packs=true;
	public boolean settings_showserviceicon_packt=true;
	public boolean settings_showserviceicon_packu=true;
	public boolean settings_showserviceicon_packv=true;
	public boolean settings_showserviceicon_packw=true;
	public boolean settings_showserviceicon_packx=true;
	public boolean settings_showserviceicon_packy=true;
	public boolean settings_showserviceicon_packz=true;
	
	
	public int settings_log_maxlogkeep=500;
	public boolean settings_log_limitreachemail=false;
	public String settings_log_limitreachemail_data="";
	public boolean settings_log_logtofile=false;
	public String settings_log_logtofile_fileloc="";
	public int settings_log_logtofile_maxfilesize=1024;
	public int settings_log_logtofile_maxfiles=20;
	
	public boolean settings_email_enable=false;
	public String settings_email_host="";
	/**
	 * Defaults to 465, the port commonly used for SMTP over implicit TLS.
	 */
	public int settings_email_port=465;
	public String settings_email_username="";
	public String settings_email_password="";
	
	public boolean settings_sms_enable=true;
	
	public boolean settings_protect_enable=false;//protectint 0,1
	public String settings_protect_password="";//protectstr
	
	public String settings_layout_type="light";//layouttype (light,dark)
	
	public boolean settings_saveloc_tosdcard=false;
	public String settings_saveloc_root="";//saveintval

	
	public int settings_timeout_connect=5000;//connecttimeout
	public int settings_timeout_get=5000;//gettimeout

	public boolean settings_encrypt_enabled=false;
	public String settings_encrypt_password="";

	
	/**
	 * Deserialization does not run this constructor or the field initializers, so a field added
	 * after settings were saved loads as null, false or 0 instead of its declared default.
	 */
	public DataSaveSettings() {
	}
	
	/**
	 * All fields are primitives or immutable Strings, so the shallow copy from Object.clone can be
	 * changed without affecting the original.
	 */
	public Object clone() throws CloneNotSupportedException {
		Object o = super.clone();
        return o;
    }

}
