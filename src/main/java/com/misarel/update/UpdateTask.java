/*
 * Runs one of two network jobs off the main thread, chosen by mode, after loadConfig has filled
 * the Config values that HttpClient2 relies on. Mode 0 posts device details, compares the server's
 * library MD5 with the local main.svd, and on a mismatch downloads main.svd and pksvd. Mode 1
 * posts the new cheating items together with any still-unsent ones kept in the rlog file. The
 * status field carries the outcome to onPostExecute, which reports to the listener only in mode 0.
 */
package com.misarel.update;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.misarel.acsdk.api.CheatingItem;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Properties;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 特征库更新实体类
 * 
 */
final class UpdateTask extends AsyncTask<Object, Void, Void> {
    private Context context;
    private UpdateListener listener;
    private static final int UNKNOWN = -1;

    /**
     * Outcome codes: 0 library saved, 1 already current, 2 failure, 3 library fetch returned null.
     * Mode 1 leaves status UNKNOWN unless an exception occurs.
     */
    private int status = UNKNOWN;
    private String libMd5;
    private String libUrl;
    private String pksvdUrl;
    /**
     * 0 selects the library update and 1 selects the cheating report. Any other value does nothing
     * in the background and reports nothing.
     */
    private int mode;
    private List<CheatingItem> cheatings;

    public UpdateTask(final Context context, final UpdateListener listener,
            int mode, List<CheatingItem> cheatings) {
        super();
        this.listener = listener;
        this.context = context;
        this.mode = mode;
        this.cheatings = cheatings;
    }

    /**
     * On each call this copies the asset "prop" into the files directory, reads it back, and XORs
     * every byte with 0x76 before parsing it as Properties. It then deletes the copy, so the next
     * call copies it again. The return value is ignored by doInBackground.
     */
    private static boolean loadConfig(final Context context) {
        File file = new File(context.getFilesDir().getAbsolutePath()
                + File.separator + "prop");
        try {
            if (!file.exists()) {
                file.createNewFile();
                InputStream in = context.getAssets().open("prop");
                FileOutputStream out = new FileOutputStream(file);
                int readCount = 0;
                byte[] buffer = new byte[4096];
                while ((readCount = in.read(buffer)) != -1) {
                    out.write(buffer, 0, readCount);
                }
                out.close();
                in.close();
            }
            // The whole file is read into one array whose size is its length cast to int.
            byte b[] = new byte[(int) file.length()];
            FileInputStream fin = new FileInputStream(file);
            new DataInputStream(fin).readFully(b);
            fin.close();
            for (int i = 0; i < b.length; ++i) {
                b[i] ^= 0x76;
            }
            Properties p = new Properties();
            p.load(new ByteArrayInputStream(b));
            // A key missing from the file leaves the matching Config field null.
            Config.desKey = p.getProperty("SET_KEY");
            Config.desIv = p.getProperty("SET_IV");
            Config.postUrl = p.getProperty("SET_PO");
            Config.cheatUrl = p.getProperty("SET_P1");
            Config.defaultPksvdUrl = p.getProperty("SET_PKO");

            file.delete();
            return true;
        } catch (final IOException e) {
        }

        return false;
    }

    // 读取手机IMEI
    private static String readImei(final Context context) {
        String imei = "";
        try {
            final TelephonyManager tm = (TelephonyManager) context
                    .getSystemService(Context.TELEPHONY_SERVICE);
            imei = tm.getDeviceId();
            if (imei == null) {
                imei = "";
            }
        } catch (final Exception ex) {
            ex.printStackTrace();
        }

        return imei;
    }

    // 读取ANDROIDID
    private static String readAndroidId(final Context context) {
        String androidId = "";
        try {
            androidId = Settings.Secure.getString(context.getContentResolver(),
                    Settings.Secure.ANDROID_ID);
            if (androidId == null) {
                final TelephonyManager tm = (TelephonyManager) context
                        .getSystemService(Context.TELEPHONY_SERVICE);
                androidId = tm.getDeviceId();
                if (androidId == null) {
                    androidId = "";
                }
            }
        } catch (final Exception ex) {
            ex.printStackTrace();
            androidId = "";
        }

        return androidId;
    }

    /**
     * Any exception thrown in either mode ends the job and sets status to 2.
     */
    @Override
    protected final Void doInBackground(Object... params) {
    	try{
	        // Must run first, because postJson reads the key, the IV and the URLs from Config.
	        loadConfig(context);
	        JSONObject jsonObject = new JSONObject();
	        jsonObject.put("model", android.os.Build.MODEL);
	        jsonObject.put("sdk", android.os.Build.VERSION.SDK);
	        jsonObject.put("pkgName", context.getPackageName());
	        jsonObject.put("imei", readImei(context));
	        jsonObject.put("androidId", readAndroidId(context));
	        // //////////// 处理获取lib
	        if (this.mode == 0) {
	            JSONObject res = HttpClient2.postJson(Config.postUrl,
	                    jsonObject);
	            // Only result 1 counts as success. Any other value sets status 2 without
	            // downloading.
	            if (res.getInt("result") == 1) {
	                libMd5 = res.getString("libMd5");
	                libUrl = res.getString("libUrl");
	                // getString throws when the key is absent, and the catch falls back to the
	                // default pksvd URL.
	                try {
	                    pksvdUrl = res.getString("pksvdUrl");
	                    if (pksvdUrl == null) {
	                        pksvdUrl = Config.defaultPksvdUrl;
	                    }
	                } catch (final Exception e) {
	                    pksvdUrl = Config.defaultPksvdUrl;
	                }

	                // An empty MD5 from the server is treated as a failure, so status becomes 2.
	                if (!libMd5.equals("")) {
	                    libMd5 = libMd5.trim();
	                    FileInputStream fis = null;
	                    try {
	                        fis = context.openFileInput("main.svd");
	                    } catch (final FileNotFoundException e) {
	                    }
	                    String hash;
	                    if (fis != null) {
	                        // md5Hex closes fis. If it returns null, the equals check below still
	                        // forces a download.
	                        hash = Md5Util.md5Hex(fis);
	                    } else {
	                        // The "0" placeholder is never compared, because a null fis already
	                        // forces a download.
	                        hash = "0";
	                    }
	                    // For example, a local hash equal to the trimmed server MD5 gives false,
	                    // so status becomes 1 and nothing is fetched.
	                    final boolean needToDownload = fis == null
	                            || !hash.equals(libMd5);

	                    // 需要下载特征库
	                    if (needToDownload) {
	                        InputStream is = HttpClient2.fetchStream(libUrl);
	                        if (is == null) {
	                            status = 3;
	                        } else {
	                            if (StreamSaver.saveStream(context, is,
	                                    "main.svd")) {
	                                status = 0;
	                            } else {
	                                status = 2;
	                            }
	                        }
	                        // ///////////// 处理获取pkdata
	                        is = HttpClient2.fetchStream(pksvdUrl);
	                        if (is != null) {
	                            StreamSaver.saveStream(context, is, "pksvd");// Pkdata下载成功
	                        }
	                    } else {
	                        status = 1;
	                    }
	                } else {
	                    status = 2;
	                }
	            } else {
	                status = 2;
	            }
	        }else if (this.mode == 1){
	        	// The map is keyed by package name and is what gets stored in rlog if the report
	        	// fails. The array is what gets sent.
	        	JSONArray array = new JSONArray();
	        	Map<String,String> map = new HashMap<String, String>();
	        	//添加本次新的记录
	        	for (int i = 0; i < cheatings.size(); i++) {
					JSONObject jo = new JSONObject();
					jo.put("c_apk", cheatings.get(i).apkName);
					jo.put("c_pkg", cheatings.get(i).pkgName);
					jo.put("c_detail", cheatings.get(i).details);
					array.put(jo);
					map.put(cheatings.get(i).pkgName , cheatings.get(i).apkName);
				}
	        	//添加之前未上报的记录
	        	String filePath = context.getFilesDir()+"/rlog";
	        	File file = new File(filePath);
	        	if (file.exists()) {
	        		Map<String, String> unsent = new HashMap<String, String>();
					FileInputStream inputStream = context.openFileInput("rlog");
	        		ObjectInputStream rlogIn = new ObjectInputStream(inputStream);
	        		// Stored entries are sent with an empty detail because only package and apk
	        		// names are kept. A package present both here and in the new list appears
	        		// twice in the array, while the map keeps the new entry's apk name.
	        		unsent = (Map<String, String>) rlogIn.readObject();
	        		rlogIn.close();
	        		Iterator<Entry<String,String>> it = unsent.entrySet().iterator();
	        		while (it.hasNext()) {
	        			Map.Entry<String,String> me = it.next();
	        			JSONObject jo = new JSONObject();
	        			jo.put("c_apk", me.getValue().toString());
	        			jo.put("c_pkg", me.getKey().toString());
	        			jo.put("c_detail", "");
	        			array.put(jo);
	        			if (!map.containsKey(me.getKey())) {
	        				map.put(me.getKey().toString(), me.getValue().toString());
						}
					}
				}
	        	//上报
	        	jsonObject.put("cheatings", array);
	        	JSONObject res = HttpClient2.postJson(Config.cheatUrl,
	        			jsonObject);
	        	//上报失败则保存记录，成功则删除
	        	if (res == null || res.getInt("result") != 1) {
					FileOutputStream outputStream = context
							.openFileOutput("rlog", Context.MODE_PRIVATE);
					ObjectOutputStream rlogOut = new ObjectOutputStream(outputStream);
					rlogOut.writeObject(map);
					rlogOut.close();
				}else {
					context.deleteFile("rlog");
				}
	        	
	        }
    	} catch (final Exception e) {
    		// In mode 1 this is the only way status changes, and onPostExecute ignores it there.
    		status = 2;
    	}

        return null;
    }

    /**
     * Runs on the main thread after the background job. It maps status to listener codes as 0→0,
     * 1→2, 2→1 and 3→4. UNKNOWN produces no callback.
     */
    @Override
    protected final void onPostExecute(final Void result) {
        super.onPostExecute(result);
        if(this.mode == 0){
	        switch (status) {
	        case 0:
	            if (listener != null) {
	                listener.onResult(0, "特征库更新成功");
	            }
	            break;
	        case 1:
	            if (listener != null) {
	                listener.onResult(2,
	                        "当前特征库已经为最新版本");
	            }
	            break;
	        case 2:
	            if (listener != null) {
	                listener.onResult(1, "特征库更新失败");
	            }
	            break;
	        case 3:
	            if (listener != null) {
	                listener.onResult(4, "网络连接错误");
	            }
	            break;
	        default:
	            break;
	        }
        }
    }
}
