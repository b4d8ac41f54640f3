package com.telrevio.wifipa.data.repositories;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.telrevio.wifipa.data.model.WifiNetwork;

import java.util.ArrayList;

/**
 * Data access for the "network" table. Each instance opens its own writable database in the
 * constructor.
 */
public class NetworkRepository {
	private SQLiteDatabase database;
	private DbHelper helper;
	
	public NetworkRepository(Context context){
		helper = new DbHelper(context);
		database = helper.getWritableDatabase();
	}
	
	/**
	 * Returns the new row id, or -1 if SQLite rejected the insert. onConnect treats only a
	 * positive id as success.
	 */
	public long insert(WifiNetwork network){
		
		ContentValues values = new ContentValues();
		values.put("ssid", network.getSsid());
		values.put("alias", network.getAlias());
		values.put("mac_address", network.getMacAddress());
		values.put("loc_lat", network.getLocLat());
		values.put("loc_lon", network.getLocLon());
		// The boolean is stored as 1 or 0. The readers below treat only 1 as configured.
		values.put("is_configured", network.isConfigured());

		// "loc_lat" is the column set to NULL if values were ever empty, so the insert still
		// produces a row.
		return database.insert("network", "loc_lat", values);
	}
	
	/**
	 * Renaming also marks the network configured, which moves it into getAll(true). An empty alias
	 * changes nothing and returns false.
	 */
	public boolean update(long id, String alias) {
		boolean result = false;
		if (!alias.isEmpty()) {
			ContentValues values = new ContentValues();
			values.put("alias", alias);
			values.put("is_configured", 1);

			String selection = "_id = ?";
			String[] selectionArgs = { String.valueOf(id) };

			int count = database.update("network", values,
					selection, selectionArgs);

			// True only if a row with this id existed.
			result = count > 0;
		}
		return result;
	}
	
	/**
	 * This is a soft delete. The row stays, so getNetworkByUniqueKey still finds it and onConnect
	 * prompts for configuration again instead of inserting a duplicate.
	 */
	public boolean delete(long id) {
		
		// Networks are only marked as unconfigured, not removed
		ContentValues values = new ContentValues();
		values.put("is_configured", 0);

		String selection = "_id = ?";
		String[] selectionArgs = { String.valueOf(id) };

		int count = database.update("network", values,
				selection, selectionArgs);

		return count > 0;
	}
	
	public WifiNetwork get(long id){
		
		// Define 'where' part of query.
		String selection = "_id = ?";
		// Specify arguments in placeholder order.
		String[] selectionArgs = { String.valueOf(id) };

		String[] projection = { 
				"_id",
				"alias",
				"ssid",
				"mac_address",
				"loc_lat",
				"loc_lon",
				"is_configured"
		};
		
		// How you want the results sorted in the resulting Cursor
		String sortOrder = "_id DESC";

		// Only the first row is read. If several rows matched, the highest _id wins because of the
		// DESC sort.
		Cursor c = this.database.query(
				"network", // The table to query
				projection, // The columns to return
				selection, // The columns for the where clause
				selectionArgs, // The values for the where clause
				null, // don't group the rows
				null, // don't filter by row groups
				sortOrder // The sort order
		);
		WifiNetwork wifiNetwork = null;
		// Returns null when no row has this id.
		if(!c.moveToNext()) {
			c.close();
			return wifiNetwork;
		}
		
		int id_index = c.getColumnIndex("_id");
		int alias_index = c.getColumnIndex("alias");
		int ssid_index = c.getColumnIndex("ssid");
		int mac_index = c.getColumnIndex("mac_address");
		int lat_index = c.getColumnIndex("loc_lat");
		int lon_index = c.getColumnIndex("loc_lon");
		int is_config_index = c.getColumnIndex("is_configured");
		
		wifiNetwork = new WifiNetwork();
		wifiNetwork.setAlias(c.getString(alias_index));
		wifiNetwork.setId(c.getLong(id_index));
		wifiNetwork.setMacAddress(c.getString(mac_index));
		wifiNetwork.setSsid(c.getString(ssid_index));
		wifiNetwork.setLocLat(c.getFloat(lat_index));
		wifiNetwork.setLocLon(c.getFloat(lon_index));
		// Any stored value other than 1 reads as unconfigured.
		wifiNetwork.setIsConfigured(c.getInt(is_config_index) == 1);
		c.close();
		
		return wifiNetwork;
	}
	
	/**
	 * Returns the rows whose flag matches, newest _id first. Returns an empty list when none
	 * match.
	 */
	public ArrayList<WifiNetwork> getAll(boolean isConfigured){
		
		// Define 'where' part of query.
		String selection = "is_configured = ?";
		// Specify arguments in placeholder order.
		String[] selectionArgs = { String.valueOf(isConfigured ? 1 : 0) };

		String[] projection = { 
				"_id",
				"alias",
				"ssid",
				"mac_address",
				"loc_lat",
				"loc_lon",
				"is_configured"
		};
		
		// How you want the results sorted in the resulting Cursor
		String sortOrder = "_id DESC";

		Cursor c = this.database.query(
				"network", // The table to query
				projection, // The columns to return
				selection, // The columns for the where clause
				selectionArgs, // The values for the where clause
				null, // don't group the rows
				null, // don't filter by row groups
				sortOrder // The sort order
		);

		int id_index = c.getColumnIndex("_id");
		int alias_index = c.getColumnIndex("alias");
		int ssid_index = c.getColumnIndex("ssid");
		int mac_index = c.getColumnIndex("mac_address");
		int lat_index = c.getColumnIndex("loc_lat");
		int lon_index = c.getColumnIndex("loc_lon");
		int is_config_index = c.getColumnIndex("is_configured");
		
		WifiNetwork wifiNetwork;
		ArrayList<WifiNetwork> wifiNetworks = new ArrayList<WifiNetwork>();
		while (c.moveToNext()) {
			
			wifiNetwork = new WifiNetwork();
			wifiNetwork.setAlias(c.getString(alias_index));
			wifiNetwork.setId(c.getLong(id_index));
			wifiNetwork.setMacAddress(c.getString(mac_index));
			wifiNetwork.setSsid(c.getString(ssid_index));
			wifiNetwork.setLocLat(c.getFloat(lat_index));
			wifiNetwork.setLocLon(c.getFloat(lon_index));
			wifiNetwork.setIsConfigured(c.getInt(is_config_index) == 1);
			wifiNetworks.add(wifiNetwork);
		}
		c.close();
		return wifiNetworks;
	}
	
	/**
	 * Both ssid and mac_address must match exactly. mac_address holds the composite id that
	 * WifiReceiver builds, not a plain MAC address. Returns null when there is no match, otherwise
	 * the highest _id.
	 */
	public WifiNetwork getNetworkByUniqueKey(String ssid, String macAddress){
		
		// Define 'where' part of query.
		String selection = "ssid = ? AND mac_address = ? ";
		// Specify arguments in placeholder order.
		String[] selectionArgs = { ssid, macAddress };

		String[] projection = { 
				"_id",
				"alias",
				"ssid",
				"mac_address",
				"loc_lat",
				"loc_lon",
				"is_configured"
		};
		
		// How you want the results sorted in the resulting Cursor
		String sortOrder = "_id DESC";

		Cursor c = this.database.query(
				"network", // The table to query
				projection, // The columns to return
				selection, // The columns for the where clause
				selectionArgs, // The values for the where clause
				null, // don't group the rows
				null, // don't filter by row groups
				sortOrder // The sort order
		);
		WifiNetwork wifiNetwork = null;
		if(!c.moveToNext()) {
			c.close();
			return wifiNetwork;
		}
		
		int id_index = c.getColumnIndex("_id");
		int alias_index = c.getColumnIndex("alias");
		int ssid_index = c.getColumnIndex("ssid");
		int mac_index = c.getColumnIndex("mac_address");
		int lat_index = c.getColumnIndex("loc_lat");
		int lon_index = c.getColumnIndex("loc_lon");
		int is_config_index = c.getColumnIndex("is_configured");
		
		wifiNetwork = new WifiNetwork();
		wifiNetwork.setAlias(c.getString(alias_index));
		wifiNetwork.setId(c.getLong(id_index));
		wifiNetwork.setMacAddress(c.getString(mac_index));
		wifiNetwork.setSsid(c.getString(ssid_index));
		wifiNetwork.setLocLat(c.getFloat(lat_index));
		wifiNetwork.setLocLon(c.getFloat(lon_index));
		wifiNetwork.setIsConfigured(c.getInt(is_config_index) == 1);
		c.close();
		
		return wifiNetwork;
	}

}
