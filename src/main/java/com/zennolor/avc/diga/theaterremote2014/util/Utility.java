/*
 * Static helpers around the currently selected device, which several of them read from
 * CentralManager under DefineValues.CURDATA_DEVICE. Commands come from string resources whose
 * 4-character prefix picks a CGI endpoint; sendCommandWithArgs resolves that URL, formats the rest
 * of the command and hands it to HttpCom. Generation "14SP" selects the NAI-numbered CGI names and
 * its own resource-pattern table, while other generations use descriptive CGI names and
 * destination-based resource names. The remaining helpers cover accelerometer listeners, counting
 * saved entries, minute-level date checks and killing the process.
 */
package com.zennolor.avc.diga.theaterremote2014.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.zennolor.avc.diga.theaterremote2014.core.CentralManager;
import com.zennolor.avc.diga.theaterremote2014.ui.RootActivity;

import java.util.Date;
import java.util.List;

public class Utility {
	
	// CGI URL
	public static String getCgiUrlForModel(String addr) {
		return String.format("http://%s/WAN/getdevicemodel.cgi", addr);
	}
	public static String getCgiUrlForModelFor14(String addr) {
		return String.format("http://%s/WAN/NAI001.cgi", addr);
	}
	public static String getCgiUrlForFaculty(String addr) {
		return String.format("http://%s/WAN/getallowedvalue_player.cgi", addr);
	}
	public static String getCgiUrlForFacultyFor14(String addr) {
		return String.format("http://%s/WAN/NAI002.cgi", addr);
	}
	
	/**
	 * False when the device or its generation is null; the generation comparison ignores case.
	 */
	public static boolean isSeason14(DeviceInfo devinfo) {
		
		if (devinfo != null) {
			if (devinfo.mGeneration != null) {
				return devinfo.mGeneration.equalsIgnoreCase("14SP");
			} else { 
				return false;
			}
		}
		return false;
	}
	
	public static boolean isSeason14(String generation) {
		
		if (null == generation) {
			return false;
		}
		
		return generation.equalsIgnoreCase("14SP");
		
	}
	

	/**
	 * Same check, applied to the device currently stored in CentralManager.
	 */
	public static boolean isSeason14() {
		CentralManager cm = CentralManager.getInstance();
		DeviceInfo devinfo = (DeviceInfo)cm.getCurrentObject(DefineValues.CURDATA_DEVICE);
		return isSeason14(devinfo);
	}
	
	public static String getCgiUrlForCommand(CommandParameter param) {
		
		CentralManager cm = CentralManager.getInstance();
		DeviceInfo devinfo = (DeviceInfo)cm.getCurrentObject(DefineValues.CURDATA_DEVICE);
		String command = null;
		String ret = null;
		
		if (param != null && param.mCommand != null && param.mCommand.length() >= 4) {
			
			// the first 4 characters select the connection type
			command = param.mCommand.substring(0, 4);
			
			param.mCommand = param.mCommand.substring(4);

			
			// CTR: and CRE: share an endpoint and differ only in whether a reply is read.
			if (command.equals("CTR:")) {
				
				if (isSeason14(devinfo)) {
					ret = "http://%s/WAN/%s/%s_NAI003.cgi";
				} else {
					ret = "http://%s/WAN/%s/%s_ctrl.cgi";
				}
				
				param.mNoResponse = true;
				
			} else if (command.equals("CRE:")) {
				
				if (isSeason14(devinfo)) {
					ret = "http://%s/WAN/%s/%s_NAI003.cgi";
				} else {
					ret = "http://%s/WAN/%s/%s_ctrl.cgi";
				}
				
				param.mNoResponse = false;
				
			} else if (command.equals("STR:")) {
				
				if (isSeason14(devinfo)) {
					ret = "http://%s/WAN/%s/%s_NAI005.cgi";
				} else {
					ret = "http://%s/WAN/%s/%s_string_send.cgi";
				}
				param.mNoResponse = false;
				
			} else if (command.equals("PLY:")) {
				
				if (isSeason14(devinfo)) {
					ret = "http://%s/WAN/%s/%s_NAI004.cgi";
				} else {
					ret = "http://%s/WAN/%s/%s_play_tmcode.cgi";
				}
				param.mNoResponse = true;
				
			} else if (command.equals("SND:")) {
				
				if (isSeason14(devinfo)) {
					ret = "http://%s/WAN/%s/%s_NAI007.cgi";
				} else {
					ret = "http://%s/WAN/%s/%s_chg_theater_sound.cgi";
				}
				param.mNoResponse = true;
				
			} else if (command.equals("VLM:")) {
				
				if (isSeason14(devinfo)) {
					ret = "http://%s/WAN/%s/%s_NAI006.cgi";
				} else {
					ret = "http://%s/WAN/%s/%s_volume_ctrl.cgi";
				}
				param.mNoResponse = true;
				
			}

			if (ret != null) {
				
				if (devinfo != null && devinfo.mIPAddress != null && devinfo.mSimpleName != null) {
					
					ret = String.format(ret, devinfo.mIPAddress, devinfo.mSimpleName, devinfo.mSimpleName);
					
				}
				
			}
			
		}
		
		return ret;
		
	}
	
	// sending command methods
	public static ReturnValue sendCommand(RootActivity activity, int resid, IHttpCom resobj) {
		// The one-element array holding null is cast to a null Object[] in sendCommandWithArgs, so
		// the resource string is formatted with no arguments.
		return sendCommandWithArgs(activity, resid, resobj, new Object[]{null});
	}
	
	// true when no device is selected or the current device is a demo
	public static boolean isDummy() {
		
		CentralManager cm = CentralManager.getInstance();
		DeviceInfo devinfo = (DeviceInfo)cm.getCurrentObject(DefineValues.CURDATA_DEVICE);
		
		return (devinfo != null) ? devinfo.mDemo : true;
		
	}
	
	/**
	 * Like isDummy, reports true when no device is selected.
	 */
	public static boolean isIPOD() {
		
		CentralManager cm = CentralManager.getInstance();
		DeviceInfo devinfo = (DeviceInfo)cm.getCurrentObject(DefineValues.CURDATA_DEVICE);
		
		return (devinfo != null) ? devinfo.mIPod : true;
		
	}
	
	/**
	 * Null arguments are replaced with the current device's generation and connect name. Only 14SP
	 * models whose name starts with SC-BTT1 to SC-BTT4 count as low, so SC-BTT3xx gives false and
	 * every other generation gives true.
	 */
	public static boolean isHighModel(String generation, String modelname) {
		
		boolean ret = true;
		
		if (null == generation || null == modelname) {
			
			CentralManager cm = CentralManager.getInstance();
			DeviceInfo devinfo = (DeviceInfo)cm.getCurrentObject(DefineValues.CURDATA_DEVICE);
			generation = devinfo.mGeneration;
			modelname = devinfo.mConnectName;
			
		}
		
		if (generation.equalsIgnoreCase("14SP")) {
			ret = !(modelname.indexOf("SC-BTT1") == 0 ||
					modelname.indexOf("SC-BTT2") == 0 ||
					modelname.indexOf("SC-BTT3") == 0 ||
					modelname.indexOf("SC-BTT4") == 0);
		}
		
		return ret;
		
	}
	
	public static String getResourceDestName(Context context) {
		
		CentralManager cm = CentralManager.getInstance();
		DeviceInfo devinfo = (DeviceInfo)cm.getCurrentObject(DefineValues.CURDATA_DEVICE);
		
		return devinfo.mResourceDest;
		
	}
	
	/**
	 * Kills the app's own process outright, bypassing the normal activity lifecycle, and does so
	 * only when an ActivityManager is available.
	 */
	public static void forceExit(RootActivity activity) {
		
		if (activity != null) {
			
			ActivityManager am = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
			
			if(am != null) {
				android.os.Process.killProcess(android.os.Process.myPid());
			}
			
		}
		
	}
	
	/**
	 * Only reports whether an accelerometer exists; no listener is registered.
	 */
	public static boolean isOrientationSensor(Activity activity) {
		boolean flag= false;
		
		if (activity != null) {
			
			SensorManager sensman = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
			
			if (sensman != null) {
				
				List<Sensor> list = sensman.getSensorList(Sensor.TYPE_ACCELEROMETER);
				
				if (list != null && list.size() > 0) {
					
					flag = true;
					
				}
				
			}
			
		}
		
		return flag;
	}
	
	/**
	 * Registers on the first accelerometer at UI rate and returns the registration result. Returns
	 * false when either argument is null or no accelerometer exists.
	 */
	public static boolean setOrientationSensor(Activity activity, SensorEventListener listener) {
		
		if (activity != null && listener != null) {
			
			SensorManager sensman = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
			
			if (sensman != null) {
				
				List<Sensor> list = sensman.getSensorList(Sensor.TYPE_ACCELEROMETER);
				
				if (list != null && list.size() > 0) {
					
					return sensman.registerListener(listener, list.get(0), SensorManager.SENSOR_DELAY_UI);
					
				}
				
			}
			
		}
		
		return false;
	}

	/**
	 * Unregisters the listener from every sensor it is registered on.
	 */
	public static void removeOrientationSensor(Activity activity, SensorEventListener listener) {
		if (activity != null && listener != null) {
			
			SensorManager sensman = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
			
			if (sensman != null) {
				
				 sensman.unregisterListener(listener);
				
			}
			
		}
	}
	
	/**
	 * Saved entries are joined by !, and the -1 limit keeps trailing empty elements, so a!b!
	 * counts 3. An empty first element gives 0, as for an empty string or !a.
	 */
	public static int getInforsCount(Context context, int resid) {
		int count = 0;
		
		CentralManager cm = CentralManager.getInstance();
		
		String txt = cm.getSaveData(context, resid, null);
		
		if (txt != null) {
			String[] ary = txt.split("!", -1);
			if (ary.length > 0 && ary[0].length() > 0) {
				count = ary.length;
			}
		}
		
		return count;
	}
	
	/**
	 * Zeroes the seconds of both now and the caller's date, so the argument is changed. Returns
	 * true only when the date is strictly later than now.
	 */
	public static boolean isDatetimeInCurrentAndJust(Date date) {
		
		boolean ret = false;
		
		if (date != null) {
			
			Date now = new Date();
			now.setSeconds(0);
			date.setSeconds(0);
			
			if (now.getTime() < date.getTime()) {
				ret = true;
			}
			
		}
		
		return ret;
		
	}
	
	/**
	 * Also zeroes the seconds of both arguments in place, then compares their millisecond times
	 * exactly.
	 */
	public static boolean sameDateAndJust(Date date1, Date date2) {
		
		boolean ret = false;
		
		if (date1 != null && date2 != null) {
			
			date1.setSeconds(0);
			date2.setSeconds(0);
			
			if (date1.getTime() == date2.getTime()) {
				ret = true;
			}
			
		}
		
		return ret;
		
	}
	
	/**
	 * getCgiUrlForCommand strips the prefix from outparam and sets its mNoResponse as a side
	 * effect.
	 */
	public static HttpCom createCommandObject(RootActivity activity, CommandParameter outparam) {
		
		return (activity != null) ? new HttpCom(getCgiUrlForCommand(outparam), activity) : null;
		
	}
	
	public static void specialPlayCommand(RootActivity activity) {
		CheckPlayMode cpm = new CheckPlayMode();
		cpm.start(activity);
	}
	
	public static ReturnValue sendCommandWithArgs(RootActivity activity, int resid, IHttpCom resobj, Object ...params) {
		
		if (activity != null) {
			
			CommandParameter buf = new CommandParameter();
			
			buf.mCommand = activity.getResources().getString(resid);
			
			// The object is created before formatting because URL selection needs the raw prefixed
			// resource string, and it leaves only the rest in buf.mCommand.
			HttpCom httpobj = createCommandObject(activity, buf);
			
			if (params != null) {
				try {
					// A single Object[] in params[0] supplies the format arguments. Any other
					// first element fails the cast, and the whole params array is used instead, so
					// callers may pass one array or loose values.
					Object[] ele = (Object[])params[0];
					buf.mCommand = String.format(buf.mCommand, ele);
				} catch (Exception ex) {
					buf.mCommand = String.format(buf.mCommand, params);
				}
			}
			
			if (buf.mCommand != null) {
	            // The send uses the fixed command timeout and takes its demo flag from isDummy().
	            return httpobj.send(buf.mCommand, DefineValues.COMMAND_TIMEOUT, resobj, buf.mNoResponse, false, 0, isDummy());
			}
			
		}
		
		return ReturnValue.INVALIDARGUMENT;
		
	}
	
	public static int getOrientation(Activity activity) {
		
		return activity.getResources().getConfiguration().orientation;
		
	}

	/**
	 * Returns null when either argument is null; 14SP uses the 14 table and any other generation
	 * the 12/13 one.
	 */
	public static String changeFromDestinationToResName(String generation, String destination) {

		String ret = null;

		if (null != generation && null != destination) {
			
			if (isSeason14(generation)) {
				ret = changeFromDestinationToResNameFor14(destination); 							
			} else {
				ret = changeFromDestinationToResNameFor1213(destination); 
			}
			
		}

		return ret;

	}
	
	/**
	 * Matches ignoring case; a null list or target gives false.
	 */
	public static boolean hasStringOnList(String[] list, String target) {
		
        boolean flag = false;
		
        if (list != null && target != null) {
			
			for (String ele : list) {
				if (ele.equalsIgnoreCase(target)) {
					flag = true;
					break;
				}
			}
			
        }

        return flag;
        
	}
	
	/**
	 * For 14SP the destination picks a ptn pattern, and some codes are split by isHighModel: GB
	 * with an SC-BTT2 model gives ptn4, with another model ptn5. Other generations give usb_ plus
	 * the destination name, so GB becomes usb_dest_uk, while North American or unknown codes give
	 * plain usb. With ipod set, non-14SP devices get null.
	 */
	public static String getResourceDestination(String generation, String modelname, String destination, boolean ipod) {
	    
		String buf = null;

		if (generation != null && modelname != null && destination != null) {

			if (generation.equalsIgnoreCase("14SP")) {
				
				// map the destination code to a resource pattern; unknown codes fall back to ptn1
				if (destination.equals("PX") ||
					destination.equals("PC") ||
					destination.equals("P") ||
					destination.equals("S")) {
					
					buf = "ptn1";
					
				} else if (destination.equals("LB") ||
						   destination.equals("PU") ||
						   destination.equals("PH")) {
					
					buf = "ptn3";
					
				} else if (destination.equals("GB") ||
						   destination.equals("EB")) {
					
					// Generation and model name are known to be non-null here, so isHighModel does
					// not consult the current device.
					if (!isHighModel(generation, modelname)) {
						buf = "ptn4";
					} else {
						buf = "ptn5";
					}
					
				} else if(destination.equals("EE") ||
						  destination.equals("GS")) {
					
					buf = "ptn6";
					
				} else if (destination.equals("GA") ||
						   destination.equals("GT") ||
						   destination.equals("EP") ||
						   destination.equals("DE") ||
						   destination.equals("EG") ||
						   destination.equals("GN") ||
						   destination.equals("GK")) {
					
					if (!isHighModel(generation, modelname)) {
						buf = "ptn6";
					} else {
						buf = "ptn7";
					}
					
				}
				
				if (null == buf) {
					buf = "ptn1";
				}

			} else {

				if (!ipod) {

					buf = changeFromDestinationToResNameFor1213(destination);

					if (buf != null && buf.length() > 0 && !buf.equalsIgnoreCase("dest_na")) {

						buf = "usb_" + changeFromDestinationToResNameFor1213(destination);

					} else {

						buf = "usb";

					}

				}

			}

		}

		return buf;

	}
	/**
	 * Groups destination codes into regional resource names. Unrecognised codes give null, and
	 * destination must be non-null.
	 */
	private static String changeFromDestinationToResNameFor1213(String destination) {
		
		String ret = null;
		
		if (															
			destination.equals("P") 	 || 							 
			destination.equals("PC") 	 || 							 
			destination.equals("S") 	 || 								 
			destination.equals("PX") 	 || 								 
			destination.equals("PH") 	 || 								 
			destination.equals("PU") 	 || 							 
			destination.equals("LB") 																	 
		){																						
			ret = "dest_na";
			
		} else if (															
			destination.equals("GB") 	 ||						 
			destination.equals("EB") 													 
		){																									 
			ret = "dest_uk";
			
		} else if (						
			destination.equals("DE") 	 ||
			destination.equals("EP") 	 ||
			destination.equals("EE")  ||
			destination.equals("GN")  ||
			destination.equals("GS")  ||
			destination.equals("GA")  ||
			destination.equals("GT")  ||
			destination.equals("EG")  
		){
			ret = "dest_eu";
			
		} else if (destination.equals("GK")	) {
			
			ret = "dest_ch";

		}
		
		return ret;
		
	}
	/**
	 * 14SP counterpart of the table above, with the same code groups and results.
	 */
	private static String changeFromDestinationToResNameFor14(String destination) {
		
		String ret = null;
		
		if (															
			destination.equals("P") 	 || 							 
			destination.equals("PC") 	 || 							 
			destination.equals("S") 	 || 								 
			destination.equals("PX") 	 || 								 
			destination.equals("PH") 	 || 								 
			destination.equals("PU") 	 || 							 
			destination.equals("LB") 																	 
		){																						
			ret = "dest_na";
			
		} else if (															
			destination.equals("GB") 	 ||						 
			destination.equals("EB") 													 
		){														 
			ret = "dest_uk";
			
		} else if (						
			destination.equals("DE") 	 ||
			destination.equals("EP") 	 ||
			destination.equals("EE")  ||
			destination.equals("GN")  ||
			destination.equals("GS")  ||
			destination.equals("GA")  ||
			destination.equals("GT")  ||
			destination.equals("EG")  
		){
			ret = "dest_eu";
			
		} else if (destination.equals("GK")	) {
			
			ret = "dest_ch";

		}
		
		return ret;
		
	}

}
