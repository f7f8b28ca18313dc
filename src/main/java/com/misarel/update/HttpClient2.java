/*
 * Provides two HTTP helpers used by the update task: one opens a default-method connection and
 * returns the body stream only on status 200, the other sends a JSON object as DES-CBC ciphertext
 * passed through Codec.encode and rebuilds the JSON reply by running those steps in reverse. The
 * post helper reads its key, IV and channel from static Config fields, so UpdateTask.loadConfig
 * must have filled them first. Each helper prints any exception and returns null instead of
 * throwing.
 */
package com.misarel.update;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONObject;

	// 采用HTTP/HTTPS访问
	public final class HttpClient2 {
		/**
		 * Returns null on a non-200 status or any exception. On success the caller owns the
		 * returned stream and must close it. The connection is not disconnected here, and only a
		 * connect timeout is set, so reads can block indefinitely.
		 */
		public static InputStream fetchStream(final String srcUrl) {
			try {
				final URL url = new URL(srcUrl);
				final HttpURLConnection conn = (HttpURLConnection) url
						.openConnection();
				conn.setConnectTimeout(15000);
				// Calling getResponseCode opens the connection and sends the request, so no
				// explicit connect call is needed.
				if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
					return conn.getInputStream();
				}
			} catch (final Exception e) {
				e.printStackTrace();
			}
			return null;
		}
		
		 // 发送POST请求
	    public static JSONObject postJson(String url, JSONObject json) {
	           // Declared outside the try block so that the catch block can still disconnect a
	           // connection that was opened before the failure.
	           HttpURLConnection conn = null;
	           try {
	               conn = (HttpURLConnection) new URL(url).openConnection();
	               conn.setConnectTimeout(5*1000);
	               conn.setReadTimeout(5*1000);
	               conn.setUseCaches(false);  
	               conn.setRequestProperty("Platform", "Android");
	               conn.setRequestProperty("Content-type", "application/json");
	               conn.setRequestProperty("ApiVersion", "0.1");
	               conn.setRequestProperty("ChannelId", Config.channelId);
	               // setDoOutput must come before getOutputStream. Without it, writing the
	               // encrypted body below would fail.
	               conn.setDoOutput(true);
	               conn.setRequestMethod("POST");
	               // 进行加密
	               String jsonString = json.toString();
	 			   // DES encode
	 			   byte[] encrypted = null; 
	 			   String skey = Config.desKey;
	 			   // Key and IV bytes come from the platform default charset. CBC mode needs an
	 			   // 8-byte IV, so a Config value of another length makes init throw, and the
	 			   // method returns null.
	 			   IvParameterSpec iv = new IvParameterSpec(Config.desIv.getBytes()); 
	 			   SecretKeySpec key = new SecretKeySpec(skey.getBytes(), "DES");
	 			   Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
	 			   cipher.init(Cipher.ENCRYPT_MODE, key, iv);
	               // PKCS5 padding rounds the ciphertext up to the next multiple of 8, so a
	               // 13-byte JSON string becomes 16 bytes before Codec.encode.
	               encrypted = cipher.doFinal(jsonString.getBytes());
	 			   // The server must accept the Codec form of the ciphertext, and the reply is
	 			   // expected in the same form because it goes through Codec.decode before
	 			   // decryption.
	 			   encrypted = Codec.encode(encrypted);
	               // 发送数据
	               OutputStream os = conn.getOutputStream();
	               os.write(encrypted);
	               os.flush();
	               os.close();
	               int code = conn.getResponseCode();
	               if (code == HttpURLConnection.HTTP_OK) {
	                   InputStream is = conn.getInputStream();
	                   int n;
	                   byte[] b = new byte[4096];
	                   ByteArrayOutputStream baos = new ByteArrayOutputStream();
	                   // Buffers the whole reply body in memory before decoding, because
	                   // decryption needs the complete ciphertext.
	                   while ((n = is.read(b)) > 0) {
	                       baos.write(b, 0, n);
	                   }
	                   is.close();
	                   conn.disconnect();
	                   // 进行解密
	                   String s = baos.toString();
	                   // decode
	       			   byte[] bytes_de = s.getBytes();
	       			   // DES decode
	 			       String ikey = Config.desKey;
	 			       byte[] bytes_decode = Codec.decode(bytes_de);
	 			       IvParameterSpec iiv = new IvParameterSpec(Config.desIv.getBytes()); 
	 			       SecretKeySpec ikey1 = new SecretKeySpec(ikey.getBytes(), "DES");
	 			       Cipher decipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
	 			       decipher.init(Cipher.DECRYPT_MODE, ikey1, iiv); 
	 			       // doFinal removes the padding. A reply encrypted with a different key or IV
	 			       // usually throws here, and the catch block turns that into null.
	 			       byte[] decrypted = decipher.doFinal(bytes_decode);
	                   s = new String(decrypted);
	                   json = new JSONObject(s);
	                   return json;
	               }
	               // Any status other than 200 ends the call with null, and the body is never
	               // read.
	               conn.disconnect();
	               return null;
	           } catch (Exception e) {
	               e.printStackTrace();
	               if (conn != null)
	                   conn.disconnect();
	           }
	           return null;
	      }
	}
