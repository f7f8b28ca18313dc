/*
 * Builds and sends one gzip-compressed HTTP POST per call to an endpoint chosen by numeric id
 * through URLProvider, and offers helpers that read a response entity into bytes or a UTF-8
 * string. excuteHttpRequest creates a fresh client through createHttpClient every time. It adds
 * the HeaderProvider headers unless the id is 0, and attaches a body only when content is
 * non-empty. The latest client and request are held in fields that each call replaces, so one
 * instance serves requests one after another.
 */
package com.oppo.statistics.net;

import android.content.Context;
import android.net.Proxy;
import android.text.TextUtils;

import com.oppo.statistics.provider.HeaderProvider;
import com.oppo.statistics.provider.URLProvider;
import com.oppo.statistics.util.FormatUtil;
import com.oppo.statistics.util.GzipUtil;
import com.oppo.statistics.util.LogUtil;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.scheme.SocketFactory;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

public class HttpCreateHelper {
	private Context mContext;
	private HttpUriRequest mLastOp;
	private HttpClient mClient;
	public HttpCreateHelper(Context context) {
		mContext = context;
	}

	public HttpResponse excuteHttpRequest(int urlID, String content) throws Exception{
		mClient = createHttpClient();
		LogUtil.i("NearMeStatistics", "Url: " + URLProvider.getUrl(mContext, urlID));
		LogUtil.i("NearMeStatistics", "send: " + content);
		// With null or empty content the POST goes out with no entity at all, rather than with an
		// empty gzip body.
		boolean hasPostData = !TextUtils.isEmpty(content);
		mLastOp = new HttpPost(URLProvider.getUrl(mContext, urlID));
		// url id 0 is sent without the extra headers
		if(urlID != URLProvider.INTERFACE_APPLOG){
			mLastOp.addHeader(HeaderProvider.getClientTsTag(), HeaderProvider.getClientTs());
			mLastOp.addHeader(HeaderProvider.getUserAgentTag(), HeaderProvider.getUserAgent(mContext));
			mLastOp.addHeader(HeaderProvider.getExtSystemTag(), HeaderProvider.getExtSystem(mContext));
			mLastOp.addHeader(HeaderProvider.getExtUserTag(), HeaderProvider.getExtUser(mContext));
			
			LogUtil.i("NearMeStatistics", HeaderProvider.getExtSystemTag() + ":" + HeaderProvider.getExtSystem(mContext));
			LogUtil.i("NearMeStatistics", HeaderProvider.getExtUserTag() + ":" + HeaderProvider.getExtUser(mContext));
			LogUtil.i("NearMeStatistics", HeaderProvider.getClientTsTag() + ":" + HeaderProvider.getClientTs());
		}
		
		if (hasPostData) {
			HttpPost httpPost = (HttpPost)mLastOp;
			// The body is compressed and labelled gzip so the server can decode it; the XML
			// content type is set whatever the content is.
			ByteArrayEntity arrayEntity = new ByteArrayEntity(GzipUtil.compress(content));
			arrayEntity.setContentEncoding("gzip");
			arrayEntity.setContentType("text/xml; charset=UTF-8");
			httpPost.setEntity(arrayEntity);
		}
		HttpResponse httpResponse = mClient.execute(mLastOp);
		// The reply body is read in full before the shutdown closes the connection.
		if (httpResponse.getEntity() != null) {
			httpResponse.setEntity(new BufferedHttpEntity(httpResponse.getEntity()));
		}
		// The client is never reused, because the next call builds a new one.
		mClient.getConnectionManager().shutdown();
		return httpResponse;
	}

	public byte[] getResponseBody(HttpEntity entity) {
		try {
			ByteArrayOutputStream output = new ByteArrayOutputStream();
			byte[] buffer = new byte[2048];
			InputStream inputStream = entity.getContent();
			int len = 0;
			// len starts at 0, so the first pass writes nothing; each later pass writes the chunk
			// read on the pass before. The loop ends when read returns -1, after the last real
			// chunk was written. Any stream error is logged and null is returned.
			for (len = 0; len != -1;) {
				output.write(buffer, 0, len);
				len = inputStream.read(buffer);
			}
			return output.toByteArray();
		} catch (Exception e) {
			LogUtil.e("NearMeStatistics", e);
		}
		return null;
	}

	String getResponseBodyAsString(HttpEntity resEntity) {
		return FormatUtil.getUTF8String(getResponseBody(resEntity));
	}
	
	public DefaultHttpClient createHttpClient(){
		// 创建一个管理连接池
		SchemeRegistry schemeRegistry = new SchemeRegistry();
		SocketFactory sf = PlainSocketFactory.getSocketFactory();
		// 30000 ms, used below for both the connection timeout and the socket read timeout.
		final int timeOut = 30000;
		// Only the http scheme on port 80 is registered, so this client handles plain http URLs.
		schemeRegistry.register(new Scheme("http", sf, 80));
		// 设置使用的http协议的version以及编码方式
		HttpParams params = new BasicHttpParams();
		String host = Proxy.getDefaultHost();
		int port = Proxy.getDefaultPort();
	    // When the platform reports a default proxy host, every request goes through it; when the
	    // host is null, the client connects directly.
	    if (host != null) {
	    	HttpHost proxy = new HttpHost(host, port);
	    	params.setParameter(ConnRoutePNames.DEFAULT_PROXY, proxy);
	    }
	    HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
	    HttpProtocolParams.setContentCharset(params, "UTF-8");
	    HttpProtocolParams.setUseExpectContinue(params, false);
	    HttpConnectionParams.setConnectionTimeout(params, timeOut);
	    HttpConnectionParams.setSoTimeout(params, timeOut);
	    // 用管理器和上边的http参数来创建一个Client对象
	    ClientConnectionManager ccm = new ThreadSafeClientConnManager(params,schemeRegistry);
	    DefaultHttpClient httpc = new DefaultHttpClient(ccm, params);
	    return httpc;
	}
}
