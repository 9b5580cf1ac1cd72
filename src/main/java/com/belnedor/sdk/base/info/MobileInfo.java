/*
 * Gathers device, network and display details into a plain holder that the constructor fills once
 * through initData. initData calls the static helpers below and the DeviceInfo, NetUtil and
 * PhoneInfo utilities in a fixed order inside one try block, so an exception stops every later
 * step and leaves those fields at their initial values. The four getters at the top turn null into
 * an empty string, while the IMEI and IMSI getters replace null with a fixed default and keep it.
 */
package com.belnedor.sdk.base.info;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.util.DisplayMetrics;

import com.belnedor.sdk.util.DeviceInfo;
import com.belnedor.sdk.util.NetUtil;

import java.lang.reflect.Method;

public class MobileInfo
{

	/**
	 * Filled by initData from the static helpers; the setters accept null, which the matching
	 * getters hide.
	 */
	private String deviceId = "";
	private String serial = "";
	private String cpuInfo = "";
	private String wifiInfo = "";

	public String getDeviceId()
	{
		return deviceId == null ? "" : deviceId;
	}

	public void setDeviceId(String deviceId)
	{
		this.deviceId = deviceId;
	}

	public String getSerial()
	{
		return serial == null ? "" : serial;
	}

	public void setSerial(String serial)
	{
		this.serial = serial;
	}

	public String getCpuInfo()
	{
		return cpuInfo == null ? "" : cpuInfo;
	}

	public void setCpuInfo(String cpuInfo)
	{
		this.cpuInfo = cpuInfo;
	}

	public String getWifiInfo()
	{
		return wifiInfo == null ? "" : wifiInfo;
	}

	public void setWifiInfo(String wifiInfo)
	{
		this.wifiInfo = wifiInfo;
	}

	private Context context;
	private String model = "";// 手机型号
	private String Language;// 语言
	private String Country;// 国家
	private String IMEI = null;// 手机IMEI
	private String IMSI = null;// 手机IMSI
	private String CellID;// 基站ID
	private String SMSCenter;// 短信中心
	private String APN;// 手机接入类型
	/**
	 * Screen size in pixels, written only by getDisplayMetrics; stays 0 if that lookup throws.
	 */
	private int width = 0;
	private int height = 0;
	
	
	private String cpuHardware = "";
	
	public MobileInfo(Context context)
	{
		this.context = context;
		initData();
	}

	public int getWidth()
	{
		return width;
	}

	public void setWidth(int width)
	{
		this.width = width;
	}

	public int getHeight()
	{
		return height;
	}

	public void setHeight(int height)
	{
		this.height = height;
	}

	public String getModel()
	{
		return model;
	}

	public String getCpuHardware()
	{
		return cpuHardware;
	}

	public void setCpuHardware(String cpuHardware)
	{
		this.cpuHardware = cpuHardware;
	}

	private void initData()
	{
		try
		{
			setAPN(NetUtil.getAccessPointTypeName(context));

			// When DeviceInfo.initIMEI yields null, the Wi-Fi MAC from getWifiMac is stored as the
			// IMEI instead.
			String imei = DeviceInfo.initIMEI(context);
			if (imei == null) {
				setIMEI(getWifiMac(context));
			} else {
				setIMEI(imei);
			}
			
			setIMSI(DeviceInfo.initIMSI(context));
			setModel(Build.MODEL);
			// Cell ID, SMS center and country are set to fixed strings, not read from the device.
			setCellID("0");
			setSMSCenter("0");
			setCountry("86");
			setLanguage(PhoneInfo.getMobileLanguage());
			getDisplayMetrics(context);
			setCpuInfo(getCpu(context));
			setDeviceId(getDeviceId(context));
			setSerial(getSerial(context));
			setWifiInfo(getWifiMac(context));
			setCpuHardware(DeviceInfo.getCpuModel());
		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	public void setModel(String model)
	{
		this.model = model;
	}

	public String getLanguage()
	{
		return Language;
	}

	public void setLanguage(String language)
	{
		Language = language;
	}

	public String getCountry()
	{
		return Country;
	}

	public void setCountry(String country)
	{
		Country = country;
	}

	/**
	 * Stores the default on the first null read, so later calls return that same string without
	 * repeating the check.
	 */
	public String getIMEI()
	{
		if (IMEI == null)
		{
			IMEI = "000000000000000";
		}
		return IMEI;
	}

	public void setIMEI(String iMEI)
	{
		IMEI = iMEI;
	}

	public String getIMSI()
	{
		if (IMSI == null)
		{
			IMSI = "000000000000000";
		}
		return IMSI;
	}

	public void setIMSI(String iMSI)
	{
		IMSI = iMSI;
	}

	public String getCellID()
	{
		return CellID;
	}

	public void setCellID(String cellID)
	{
		CellID = cellID;
	}

	public String getSMSCenter()
	{
		return SMSCenter;
	}

	public void setSMSCenter(String sMSCenter)
	{
		SMSCenter = sMSCenter;
	}

	public String getAPN()
	{
		return APN;
	}

	public void setAPN(String aPN)
	{
		APN = aPN;
	}

	public void getDisplayMetrics(Context context)
	{
		try
		{
			DisplayMetrics dm = new DisplayMetrics();
			// The newly built DisplayMetrics is discarded in favor of the application resources'
			// own metrics.
			dm = context.getApplicationContext().getResources().getDisplayMetrics();
			width = dm.widthPixels;
			height = dm.heightPixels;
		} catch (Exception e)
		{
		}
	}

	/**
	 * 获取设备唯一id
	 */
	public static String getDeviceId(Context context) {
		// A missing android_id value comes back as an empty string rather than null.
		String androidId = Settings.System.getString(context.getContentResolver(), "android_id");
		if (androidId != null) {
			return androidId;
		} else {
			return "";
		}
	}

	/**
	 * 获取设备序列号
	 */
	public static String getSerial(Context context) {
		String serial = null;
		try 
		{
			// Calls the static SystemProperties.get(String) by reflection with key ro.serialno, so
			// the receiver passed to invoke is ignored; any failure is swallowed and yields an
			// empty string.
			Class<?> c = Class.forName("android.os.SystemProperties");
			Method get = c.getMethod("get", String.class);
			serial = (String) get.invoke(c, "ro.serialno");
		} catch (Exception ignored) {
		}
		if (serial != null) {
			return serial;
		} else {
			return "";
		}
	}

	/**
	 * 获取设备cpu信息
	 */
	public static String getCpu(Context context) {
		return Build.CPU_ABI;
	}
	
	/**
	 * 获取wifi mac地址
	 */
	public static String getWifiMac(Context context){
		String macAddress = "";
		try
		{
			// Returns an empty string if getting the service or its connection info throws, or the
			// info is null; otherwise the result of getMacAddress passes through unchanged.
			WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
			WifiInfo wifiinfo = wifiManager.getConnectionInfo();
			if(wifiinfo != null){
				macAddress = wifiinfo.getMacAddress();
			}
		} catch (Exception e)
		{
		}
		return macAddress;
	}
}
