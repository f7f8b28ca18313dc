/*
 * Static helpers that collect device and install facts for authentication requests. The IMEI, IMSI
 * and channel readers each fall back to "0". getUserIdentity and getExtSystemHead combine those
 * values with the device model and the values in Constants. Other helpers produce an
 * MD5-then-Base64 digest and a Base64 JPEG of a bitmap. Nothing is cached between calls: each
 * reader queries the TelephonyManager or the asset again.
 */
package com.nearme.oauth.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.Display;
import android.view.WindowManager;

import com.nearme.oauth.log.LogUtil;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.codec.digest.DigestUtils;

public class Util {
	
	
	/**
	 * Hashes the IMEI followed by the device model into a 32-character lowercase hex MD5 string.
	 * The result stays the same for a device while its IMEI is unchanged; with no IMEI, the hash
	 * input is "0" plus the model.
	 */
	public static String getUserIdentity(Context context) {

        return DigestUtils
                .md5Hex(getPhoneImei(context) + Build.MODEL).trim();
	}
	
	
	/**
	 * Joins six fields with spliter and no trailing separator: IMEI, IMSI, SDK version, model,
	 * channel and app code. With the default constants, no IMEI or IMSI, no channel asset and
	 * spliter "/", the result is "0/0/1.2/<model>/0/1001".
	 */
	public static String getExtSystemHead(Context context,String spliter){
        StringBuilder sb = new StringBuilder();
        //IMEI
        sb.append(getPhoneImei(context));
        sb.append(spliter);
        //IMSI
        sb.append(getPhoneImsi(context));
        sb.append(spliter);
        //api版本
        sb.append(Constants.SDK_VERSION);
        sb.append(spliter);
        //硬件型号
        sb.append(Build.MODEL).append(spliter)
                .append(getChannelByCode(context)).append(spliter)
                .append(Constants.APP_CODE);
        return sb.toString();
	}
	
    public static String getCiphertext(String chs_expire,String accessKey) {
        // MD5 gives 16 raw bytes, which Base64 encodes as 24 characters ending in "==".
        byte[] myrow = DigestUtils.md5(chs_expire + accessKey);
        return MyCoder.getUTF8String(Base64.encodeBase64(myrow));
    }
    
    public static String getBitmapStrBase64(Bitmap bitmap ){
        String imgStr = "";
        // A null bitmap yields an empty string instead of an exception.
        if(bitmap == null ){
            return imgStr;
        }
        ByteArrayOutputStream bStream = new ByteArrayOutputStream();
        // Quality 100 asks the JPEG encoder for its highest quality, so the output is as large as
        // this format gets.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bStream);
        LogUtil.i(Constants.TAG, "image size : " + bitmap.getHeight()+"*" + bitmap.getWidth() );
        
        // The DEFAULT flag wraps the Base64 output with line breaks, so callers that need a single
        // line must remove them.
        imgStr = android.util.Base64.encodeToString(bStream.toByteArray(), android.util.Base64.DEFAULT);
        return imgStr ;
        
    }
    
    /**
     * 获取手机屏幕的显示信息
     * 
     * @param c
     * @return
     */
    public static Display getPhoneDisplay(Context c) {
        Context appContext = c.getApplicationContext();
        WindowManager windowManager = (WindowManager) appContext
                .getSystemService(Context.WINDOW_SERVICE);
        return windowManager.getDefaultDisplay();
    }
    
    
    /**
     * get the IMSI for auth
     * 
     * @param context
     * @return String or "0"
     */
    public static String getPhoneImsi(Context context) {
        String imsi = "0";
        TelephonyManager telManager = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
        imsi = telManager.getSubscriberId();
        // getSubscriberId can return null, for example with no SIM. TextUtils.isEmpty covers both
        // null and "", so callers never receive null.
        if (TextUtils.isEmpty(imsi)) {
            imsi = "0";
        }

        return imsi;
    }
    
    
    /**
     * get the IMEI for auth
     * 
     * @param context
     * @return String or "0"
     */
    public static String getPhoneImei(Context context) {
        String deviceId = "0";
        TelephonyManager telManager = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
        deviceId = telManager.getDeviceId();
        // A null or empty device ID becomes "0", which matches the IMSI fallback.
        if (TextUtils.isEmpty(deviceId)) {
            deviceId = "0";
        }
        
        return deviceId;
    }
    
    
	/**
	 * Get the channel that packed with the program if you want to get
	 * the channel that really pull program from where then you should
	 * change according the AndroidMainifest
	 * 
	 * @param c
	 * @return the channel.
	 */
	public static String getChannel(Context c) {
		// Only delegates, so the channel always comes from the packaged asset.
		return getChannelByCode(c);
	}

	/**
	 * Get the channel from the Base64-encoded "channel" asset.
	 * 
	 * @param c
	 * @return the channel, or "0" if it cannot be read.
	 */
	public static String getChannelByCode(Context c) {
		byte[] tmp = new byte[128];
		String channel = "0";
		try {
			InputStream assetFile = c.getAssets().open("channel");
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			while (true) {
				// Reads in 128-byte chunks until read returns -1, so an asset longer than the
				// buffer is read in full.
				int count = assetFile.read(tmp);
				if (count == -1)
					break;
				out.write(tmp, 0, count);
			}
			byte[] encodedData = out.toByteArray();
			out.flush();
			assetFile.close();
			out.close();
			// The asset holds Base64 text. The decoded bytes become a String in the platform
			// default charset and are then trimmed.
			byte[] decodedData = Base64.decodeBase64(encodedData);
			channel = (new String(decodedData)).trim();
			// channel cannot be null at this point; only an empty result after trimming falls back
			// to "0".
			if (channel == null || channel.length() <= 0) {
				channel = "0";
			}
		} catch (Exception e) {
			// Any failure, such as a missing "channel" asset or a read error, yields "0".
			channel = "0";
		}
		
		return channel;
	}
	
}
