/*
 * Serializable, cloneable record with public fields for several kinds of list entries:
 * start-screen text and image, Wi-Fi networks, apps, UPnP device info, network interfaces,
 * key-value info rows, files and exec paths. Fields are read and written directly, with no
 * accessors, and each group has its own defaults.
 */
package com.seldetra.serversultimate.library.dataserializable;

import android.graphics.drawable.Drawable;

import java.io.Serializable;

public class DataOther implements Serializable, Cloneable {
	private static final long serialVersionUID = 7776815772263141540L;

	public int _version = 1;



	public String _start_txt1 = "";
	public String _start_txt2 = "";
	public String _start_tag1 = "";
	public int _start_image1 = 0;
	public int _start_image1_color = 0;


	public DataOther(){

	}
	/**
	 * Sets only the start-screen fields; every other field keeps its declared default, since field
	 * initializers run before this body even when they are declared below it.
	 */
	public DataOther(String start_txt1, String start_txt2, String start_tag1, int start_image1, int start_image1_color){
		this._start_txt1 = start_txt1;
		this._start_txt2 = start_txt2;
		this._start_tag1 = start_tag1;
		this._start_image1 = start_image1;
		this._start_image1_color = start_image1_color;
	}
	
	// wifi list
	public String _wifilist_ssid = "";
	public String _wifilist_bssid = "";
	public int _wifilist_level = 0;
	public int _wifilist_frequency = 0;
	public boolean _wifilist_isconnected = false;
	// app list
	public String _applist_name = "";
	public String _applist_packagename = "";
	public Drawable _applist_image = null;
	// upnp deviceinfo
	public String _upnp_modelname = "";
	public String _upnp_modelnumber = "";
	public String _upnp_manufacturer = "";
	// interface list
	public String _interfacelist_name = "";
	public String _interfacelist_hostaddress = "";
	public boolean _interfacelist_isipv4 = true;	
	public boolean _interfacelist_isloopback = false;	
	// generalinfo list
	public boolean _generalinfo_istitle = false;	
	public String _generalinfo_key = "";
	public String _generalinfo_value = "";
	// filelist list
	public String _filelist_generaltype = "file";
	public String _filelist_file_name = "";
	public String _filelist_file_path = "";
	public long _filelist_file_size = 0;
	public long _filelist_file_lastmodified = 0;
	public int _filelist_file_containsamountfiles = 0;
	public boolean _filelist_file_isfile = false;
	public boolean _filelist_file_canberead = true;
	public boolean _filelist_file_canbewritten = true;
	public boolean _filelist_info_istopfolder = false;
	public String _filelist_info_topfolder = "/";
	public boolean _filelist_info_loadingerror = false;
	public String _filelist_info_loadingerrormssg = "";
	// var exec
	public String _exec_path = "";
	public String _exec_path_escaped = "";
	public String _exec_path_escaped_inclspace = "";
	public String _exec_filename = "";




	 @Override
	    public Object clone() throws CloneNotSupportedException {
	        // Object.clone gives a shallow copy: strings and primitives behave independently, but
	        // _applist_image refers to the same Drawable in both objects.
	        return super.clone();
	    }
}
