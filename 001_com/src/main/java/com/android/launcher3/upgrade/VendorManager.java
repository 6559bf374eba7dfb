/*
 * Builds identifying strings for the launcher's upgrade and reporting code: a vendor read from a
 * bundled asset, a channel built from that vendor plus the device brand and model, and an
 * 8-character MD5 prefix of that channel. The vendor lives in static fields shared by every
 * caller. getChannel calls getVendor whenever the vendor still equals the default, so a missing
 * asset is retried on every call. The remaining methods read stored push registration values from
 * shared preferences, format an SDK name and version, and fetch the Wi-Fi MAC address.
 */
package com.android.launcher3.upgrade;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.preference.PreferenceManager;

import com.amazonaws.mobileconnectors.cognito.internal.util.StringUtils;
import com.batmobi.BatmobiLib;
import com.valvavio.launcher.model.external.Logger;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;

public class VendorManager {
	private static Logger.LogTag TAG = new Logger.LogTag("VendorManager");
	/**
	 * Created on the first getInstance call and reused afterwards; there is no locking around the
	 * null check.
	 */
	private static VendorManager INSTANCE;
	private VendorManager(){};
	public static VendorManager getInstance() {
		if (INSTANCE == null) {
			INSTANCE = new VendorManager();
		}
		return INSTANCE;
	}
	
	public static final String VENDOR_ASSET_FILE_NAME = "vender.txt";
	public static final String mDefaultVendor = "2cce1cfc";
	/**
	 * Starts at the default and doubles as the "not loaded yet" marker: getVendor reads the asset
	 * only while this still equals mDefaultVendor.
	 */
	private static String mVendor = mDefaultVendor;
	/**
	 * Holds the last channel built; getChannel rebuilds it on every call rather than returning
	 * this.
	 */
	private static String mChannel = null;
	
	// Format: VV-VV-BRAND-MODEL (VV = first two characters of the vendor), with spaces removed
	public final String getChannel(Context context){
		if(mDefaultVendor.equals(mVendor) ) {
			getVendor(context);
		}
		// Example: vendor "ab12cd", brand "Brand", model "Model 7" gives "ab-ab-Brand-Model7" once
		// spaces are stripped from the whole string.
		String c2 = mVendor.substring(0, 2);
		StringBuilder sb = new StringBuilder(c2);
		sb.append("-");
		sb.append(c2);
		sb.append("-");
		sb.append(Build.BRAND);
		sb.append("-");
		sb.append(Build.MODEL);
		mChannel = sb.toString().replace(" ", "");
		Logger.debug(TAG, "Channel:" + mChannel);
		return mChannel;
	}
	
	public final  String getVendor(Context context) {
		if(mDefaultVendor.equals(mVendor) ) {
			try {
				InputStream inStream = context.getAssets().open(VENDOR_ASSET_FILE_NAME);
				// The buffer is sized from available() and filled by one read call, and the bytes
				// are decoded with the platform default charset.
				byte[] buffer = new byte[inStream.available()];
				inStream.read(buffer);
				inStream.close();
				mVendor = new String(buffer);
				if(mVendor.length() > 2){
					// Only the first two characters are logged, followed by a fixed mask.
					Logger.debug(TAG, "v:" + mVendor.substring(0,2) + "******");
				}
			} catch (IOException e) {
				Logger.debug(TAG, "Not find file:"+VENDOR_ASSET_FILE_NAME);
			}
			// Runs on both the success and the failure path; only line feeds are removed, so
			// carriage returns or spaces in the asset stay in the vendor.
			mVendor = mVendor.replace("\n", "");
			Logger.debug(TAG, "Vendor:" + mVendor);
		}
		return mVendor;
	}
	
	private void byte2hex(byte b, StringBuffer buf) {
		char[] hexChars = {'0', '1', '2', '3', '4', '5', '6', '7', '8',
				'9', 'A', 'B', 'C', 'D', 'E', 'F' };
		// Splits the byte into two nibbles and maps each to an uppercase digit, e.g. 0xA7 gives
		// high 10 and low 7, appending "A7".
		int high = ((b & 0xf0) >> 4);
		int low = (b & 0x0f);
		buf.append(hexChars[high]);
		buf.append(hexChars[low]);
	}

	private String toHexString(byte[] b) {
		StringBuffer buf = new StringBuffer();
		for (int i = 0; i < b.length; i++) {
			byte2hex(b[i], buf);
		}

		return buf.toString();
	}
	
	private String generateHash(String source){
		if(StringUtils.isEmpty(source)) {//如果为空，则返回空。
			return null;
		}
        byte[] digesta = null;
        String result = null;
        try {
        	MessageDigest digester = MessageDigest.getInstance("MD5");
        	// Hashes the string's bytes in the platform default charset.
        	digester.update(source.getBytes());
        	
        	digesta = digester.digest();
        	result = toHexString(digesta);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        Logger.debug(TAG, "hash=" + result);
		// Keeps the first 8 hex characters, which are the first 4 digest bytes; a full MD5 is 32
		// characters.
		return (result.length() >= 8) ? result.substring(0, 8) : null;
	}
	
	private static String mBatMobiChannel = null;
	public final  String getBatMobiChannel(Context context) {
		// The channel is rebuilt before hashing, so this always reflects the current vendor, brand
		// and model.
		mBatMobiChannel = generateHash(getChannel(context));
		Logger.debug(TAG, "BatMobiChannel:" + mBatMobiChannel);
		return mBatMobiChannel;
	}
	
	public final  String getSnSEndpointArn(Context context){
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        // Returns null when the default preferences hold no "snsEndpointArn" entry.
        String endpointArn = settings.getString("snsEndpointArn", null);
        return endpointArn;
	}
	
	public final  String getGCMToken(Context context){
		String token = null;
		SharedPreferences settings;
		// Scans every entry of the "com.google.android.gms.appid" preferences file and returns the
		// value of the first key containing "GCM"; getAll gives no defined order, so with several
		// matches which one wins is unspecified, and null means none matched. Only the key is
		// logged.
		for (Map.Entry<String, ?> entry : (settings = context.getSharedPreferences("com.google.android.gms.appid", 0)).getAll().entrySet()) {
			if (entry.getKey().toString().contains("GCM")) {
				Logger.debug(TAG, "GCM Token:" + entry.getKey());
				token = entry.getValue().toString();
				break;
			}
		}
		return token;
	}
	
	//BAT
	public final  String getBatAdVer(Context context){
		String s = null;
		try {
			// Any exception from the SDK calls is swallowed and leaves s null.
			StringBuilder sb = new StringBuilder();
			sb.append(BatmobiLib.getSdkName());
			sb.append("-");
			sb.append(BatmobiLib.getSdkVersion());
			
			s = sb.toString();
		} catch (Exception e) {
			
		}
		Logger.debug(TAG, "BatAdVer:" + s);
		return s;
	}
	
	//Flurry
	public final String getFlurryVer(Context context){
		StringBuilder sb = new StringBuilder();
		// The channel is rebuilt on each call and followed by a fixed suffix.
		sb.append(getChannel(context));
		sb.append("-v2.8.0-beta.2");
		return sb.toString();
	}
	
	public static final String getMac() {
		String macSerial = null;

		try {
			// Runs cat in a child process and keeps only the first line of its output, trimmed; no
			// output or an IOException leaves the result null.
			Process pp = Runtime.getRuntime().exec(
					"cat /sys/class/net/wlan0/address ");
			InputStreamReader ir = new InputStreamReader(pp.getInputStream());
			LineNumberReader input = new LineNumberReader(ir);
			String line = "";
			while (line != null) {
				line = input.readLine();
				if (line != null) {
					macSerial = line.trim();
					break;
				}
			}
		} catch (IOException ex) {
			ex.printStackTrace();
		}
		Logger.debug(TAG, "mac:" + macSerial);
		return macSerial;
	}
	
	private final String getMacAndIp(Context context)
    {
    	// Returns the MAC address as reported by WifiInfo for the current connection.
    	WifiManager wifi=(WifiManager) context.getSystemService(Context.WIFI_SERVICE);
    	WifiInfo info = wifi.getConnectionInfo();
    	String strMac = info.getMacAddress();
    	intToIp(info.getIpAddress());
    	Logger.debug(TAG, "MacAndIp:" + strMac);
    	return strMac;
    }
	
    private String intToIp(int i) {
        return (i >> 24 & 0xFF) + "." +
                ((i >> 16 ) & 0xFF) + "." +
                ((i >> 8 ) & 0xFF) + "." +
                (i & 0xFF);
    }

}
