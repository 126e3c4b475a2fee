/*
 * Top-level serializable container grouping the saved server list, the settings and the
 * remote-control server list.
 */
package com.seldetra.serversultimate.library.dataserializable;

import java.io.Serializable;
import java.util.ArrayList;

public class DataSaveAll implements Serializable, Cloneable {
	private static final long serialVersionUID = -3390385376808888270L;

	public int _version = 1;

	public ArrayList<DataSaveServers> _data_servers = new ArrayList<DataSaveServers>();
	public DataSaveSettings _data_settings = new DataSaveSettings();
	public ArrayList<DataSaveServers> _data_remotecontrol_servers = new ArrayList<DataSaveServers>();

	
	public DataSaveAll(){

	}


	@Override
	public Object clone() throws CloneNotSupportedException {
		// Shallow copy: the clone shares both lists and the settings object with the original.
		return super.clone();
	}
}
