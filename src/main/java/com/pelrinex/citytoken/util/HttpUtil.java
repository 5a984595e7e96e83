/*
 * Sends HTTP GET and form-encoded POST requests with the Apache client and returns the response
 * body as a string. Each public method builds a fresh DefaultHttpClient with connect and read
 * timeouts and hands it with the request to execute. execute reads the body through readStream,
 * then closes the stream and shuts the client's connection manager down even on failure.
 * readStream checks the first two bytes for the gzip magic number, so compressed and plain bodies
 * are both decoded as UTF-8. Failures reach callers as an Exception with a generic message; the
 * cause is only printed and logged.
 */
package com.pelrinex.citytoken.util;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.zip.GZIPInputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;

/**
 * Http 访问类
 */ 
public class HttpUtil {
	
	/**
	 * 发送Get请求
	 */
	public static String get(String URL, Map<String, String> params) throws Exception{
		try {
			// A null map or a URL that new URI cannot parse both end in the catch below and
			// surface as the same connection-failure message.
			String url = buildUrl(URL, params);
			Logger.log("weini", "AccessHttp.get=" + url.toString());
			
			HttpClient httpClient = new DefaultHttpClient();
			HttpGet request = new HttpGet();
			// 6 s limits for establishing the connection and for each read.
			HttpConnectionParams.setConnectionTimeout(httpClient.getParams(),
					6 * 1000);
			HttpConnectionParams.setSoTimeout(httpClient.getParams(), 6 * 1000);
			// 默认Accept-Encoding为gzip,在服务器端浏览器协议支持的情况下，对请求的数据进行压缩，
			// 返回给客户端的内容长度将会变小，提高数据传输下载速度
			request.setHeader("Accept-Encoding", "gzip");
			request.setURI(new URI(url));
			// Not null, since readStream throws when reading fails.
			return execute(httpClient, request, "AccessHttp.get");
		} catch (Exception e) {
			e.printStackTrace();
			Logger.log("weini", e.getMessage());
			throw new Exception("网络连接失败,请连接网络后再试");
		}
	}
	
	/**
	 * 发送Post请求
	 */
    public static String post(String URL, Map<String, String> params) throws Exception{
		try {
			// 把参数添加到集合中
			Set<String> keys = params.keySet();

			List<NameValuePair> parameters = new ArrayList<NameValuePair>();
			for (String key : keys) {
				parameters
						.add(new BasicNameValuePair(key, params.get(key)));
			}

			// An empty map throws here; this and the inner network failure are both caught by the
			// outer catch, so a failing post always reports the 发送未知异常 message.
			if (parameters.size() > 0) {
				try {
					HttpClient httpClient = new DefaultHttpClient();
					HttpPost request = new HttpPost(URL);
					// 连接超时
					HttpParams httpParameters = httpClient.getParams();
					HttpConnectionParams.setConnectionTimeout(httpParameters,
							15 * 1000);
					HttpConnectionParams.setSoTimeout(httpParameters, 15 * 1000);

					// 默认Accept-Encoding为gzip,在服务器端浏览器协议支持的情况下，对请求的数据进行压缩，
					// 返回给客户端的内容长度将会变小，提高数据传输下载速度
					request.setHeader("Accept-Encoding", "gzip");

					// 将参数进行Utf-8编码后，传输到服务器
					HttpEntity formEntity = new UrlEncodedFormEntity(parameters,
							HTTP.UTF_8);
					request.setEntity(formEntity);

					return execute(httpClient, request, "AccessHttp.post");
				} catch (Exception e) {
					e.printStackTrace();
					Logger.log("weini", e.getMessage());
					throw new Exception("网络连接失败,请连接网络后再试");
				}
			} else {
				throw new Exception("参数不全，请稍后重试");
			}
		} catch (Exception e) {
			e.printStackTrace();
			Logger.log("weini", e.getMessage());
			throw new Exception("发送未知异常");
		}
    }
	
	/**
	 * 发送Post请求, Content-Type为text/xml
	 */
    public static String postXml(String URL, Map<String, String> params) throws Exception{
		try {
			// 把参数添加到集合中
			Set<String> keys = params.keySet();

			List<NameValuePair> parameters = new ArrayList<NameValuePair>();
			for (String key : keys) {
				parameters
						.add(new BasicNameValuePair(key, params.get(key)));
			}

			if (parameters.size() > 0) {
				try {
					HttpClient httpClient = new DefaultHttpClient();
					HttpPost request = new HttpPost(URL);
					// 连接超时
					HttpParams httpParameters = httpClient.getParams();
					HttpConnectionParams.setConnectionTimeout(httpParameters,
							15 * 1000);
					HttpConnectionParams.setSoTimeout(httpParameters, 15 * 1000);

					// Only the header differs from post: the body is still the UTF-8 url-encoded
					// pairs, and gzip is not requested, though readStream still detects gzip by
					// its first bytes.
					request.setHeader("Content-Type", "text/xml;charset=utf8");

					// 将参数进行Utf-8编码后，传输到服务器
					HttpEntity formEntity = new UrlEncodedFormEntity(parameters,
							HTTP.UTF_8);
					request.setEntity(formEntity);

					// Logged under the same name as post, so the two cannot be told apart in the
					// log.
					return execute(httpClient, request, "AccessHttp.post");
				} catch (Exception e) {
					e.printStackTrace();
					Logger.log("weini", e.getMessage());
					throw new Exception("网络连接失败,请连接网络后再试");
				}
			} else {
				throw new Exception("参数不全，请稍后重试");
			}
		} catch (Exception e) {
			e.printStackTrace();
			Logger.log("weini", e.getMessage());
			throw new Exception("发送未知异常");
		}
    }
	
	/**
	 * 发送Post请求, 不设置额外的请求头
	 */
    public static String postRaw(String URL, Map<String, String> params) throws Exception{
		try {
			// 把参数添加到集合中
			Set<String> keys = params.keySet();

			List<NameValuePair> parameters = new ArrayList<NameValuePair>();
			for (String key : keys) {
				parameters
						.add(new BasicNameValuePair(key, params.get(key)));
			}

			if (parameters.size() > 0) {
				try {
					HttpClient httpClient = new DefaultHttpClient();
					HttpPost request = new HttpPost(URL);
					// 连接超时
					HttpParams httpParameters = httpClient.getParams();
					HttpConnectionParams.setConnectionTimeout(httpParameters,
							15 * 1000);
					HttpConnectionParams.setSoTimeout(httpParameters, 15 * 1000);
					// 将参数进行Utf-8编码后，传输到服务器
					HttpEntity formEntity = new UrlEncodedFormEntity(parameters,
							HTTP.UTF_8);
					// No headers are set here, so the request carries only what the client and the
					// entity add.
					request.setEntity(formEntity);

					return execute(httpClient, request, "AccessHttp.post");
				} catch (Exception e) {
					e.printStackTrace();
					Logger.log("weini", e.getMessage());
					throw new Exception("网络连接失败,请连接网络后再试");
				}
			} else {
				throw new Exception("参数不全，请稍后重试");
			}
		} catch (Exception e) {
			e.printStackTrace();
			Logger.log("weini", e.getMessage());
			throw new Exception("发送未知异常");
		}
    }
	
	/**
	 * 执行请求并读出应答；出错时也关闭流、释放连接
	 */
	private static String execute(HttpClient httpClient, HttpUriRequest request, String name) throws Exception {
		try {
			// The inner finally closes the body stream before the outer one shuts the connection
			// manager down; both run whether reading succeeds or throws, and the client is
			// unusable afterwards.
			HttpResponse response = httpClient.execute(request);
			InputStream is = response.getEntity().getContent();
			try {
				// 将inputStream流转换成字符串
				String result = readStream(is);

				Logger.log("weini", name + " Result" + result);
				return result;
			} finally {
				is.close();
			}
		} finally {
			httpClient.getConnectionManager().shutdown();
		}
	}

	/**
	 * 拼接出Url
	 */
	public static String buildUrl(String URL, Map<String, String> params) {
		StringBuilder url = new StringBuilder();
		Set<String> keys = params.keySet();
		for (String key : keys) {
			// Keys and values are inserted as given, without URL encoding, in the map's iteration
			// order, leaving a trailing '&': {a=1, b=2} gives URL?a=1&b=2& and an empty map gives
			// URL?.
			url.append(String.format("%s=%s&", key, params.get(key)));
		}

		return URL+"?"+url.toString();
	}
	

	// 将inputStream流转换成字符串
	private static String readStream(InputStream is) {
        // Set once the body is read; any error below is printed and rethrown.
        String result = null;
		try {
			BufferedInputStream bis = new BufferedInputStream(is);

			// The mark lets reset rewind after peeking two bytes, so the gzip check consumes
			// nothing from the body.
			bis.mark(2);
			// 取前两个字节
			byte[] header = new byte[2];
			// An empty stream returns -1 and leaves header zeroed; a single byte leaves header[1]
			// zero, so neither case can match 0x1f8b.
			int bytesRead = bis.read(header);
			// reset输入流到开始位置
			bis.reset();
			// 判断是否是GZIP格式
			int headerData = toUnsignedShort(header);
			// Gzip 流 的前两个字节是 0x1f8b
			if (bytesRead != -1 && headerData == 0x1f8b) {
				is = new GZIPInputStream(bis);
			} else {
				is = bis;
			}

			InputStreamReader reader = new InputStreamReader(is, "utf-8");
			char[] data = new char[100];
			int readSize;
			StringBuffer sb = new StringBuffer();
			// Reads up to 100 chars at a time until read returns -1 at end of stream.
			while ((readSize = reader.read(data)) > 0) {
				sb.append(data, 0, readSize);
			}
			result = sb.toString();
			bis.close();
			reader.close();
		} catch (Exception e) {
			e.printStackTrace();
			// Wrapped as unchecked so the signature needs no throws clause; execute's callers
			// catch it as Exception.
			throw new RuntimeException(e);
		}

		return result;
	}

	private static int toUnsignedShort(byte[] bytes) {
		// Combines two bytes big-endian: 0x1f and 0x8b give 0x1f8b; masking the low byte keeps it
		// from being sign-extended.
		return (bytes[0] << 8) | (bytes[1] & 0xff);
	}
}
