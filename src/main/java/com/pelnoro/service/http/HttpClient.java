/*
 * Builds requests on top of NetConnect. Relative paths are joined to the fixed service host, the
 * JSON content type is set, and token and device headers are added. Except for downloads, an
 * interceptor inspects HTTP 200 JSON bodies for errno 1009 or 1010. On those, under a lock on the
 * class, it either resends with a token another thread already refreshed or refreshes
 * synchronously through the same chain and resends. Failed refreshes go to
 * UserDataManager.tokenErrorHappen. Debug builds also log full bodies, and getSSLContext can build
 * a TLS context trusting a bundled keystore plus the embedded certificate.
 */
package com.pelnoro.service.http;

import com.pelnoro.appnetmodule.NetConnect;
import com.pelnoro.appnetmodule.http.HttpInterceptor;
import com.pelnoro.service.HealthyServiceApplication;
import com.pelnoro.service.http.responseData.JsonObjectData;
import com.pelnoro.service.user.UserDataManager;
import com.pelnoro.service.user.data.UserToken;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.nio.charset.UnsupportedCharsetException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import okhttp3.Headers;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.internal.http.HttpHeaders;
import okhttp3.logging.HttpLoggingInterceptor;

import okio.Buffer;
import okio.BufferedSource;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 网络请求构造者类
 */
public class HttpClient extends NetConnect {
	/**
	 * Charset used when a response declares none or declares one without a charset.
	 */
	private static final Charset UTF8 = Charset.forName("UTF-8");
	/**
	 * Relative path; checkUrl adds the service host before use.
	 */
	public static String REFRESH_TOKEN_URL = "/account/refreshToken"; //刷新token接口请求地址
	//证书文件内容
	private String CER_12306 = "-----BEGIN CERTIFICATE-----\n" +
			"MIICYzCCAcwCCQDop56p+ULwiDANBgkqhkiG9w0BAQsFADBxMQswCQYDVQQGEwJD\n" +
			"TjERMA8GA1UECAwIU0hBTkdIQUkxETAPBgNVBAcMCFNIQU5HSEFJMREwDwYDVQQK\n" +
			"DAhTYW5TaSBDYTERMA8GA1UECwwIU2FuU2kgQ2ExFjAUBgNVBAMMDTEzLjU2LjI0\n" +
			"OS4xMDcwIBcNMTgwOTA1MDQ1ODQ3WhgPMjExODA4MTIwNDU4NDdaMHkxCzAJBgNV\n" +
			"BAYTAkNOMREwDwYDVQQIDAhTSEFOR0hBSTERMA8GA1UEBwwIU0hBTkdIQUkxFTAT\n" +
			"BgNVBAoMDFNhblNpIENsaWVudDEVMBMGA1UECwwMU2FuU2kgQ2xpZW50MRYwFAYD\n" +
			"VQQDDA0xMy41Ni4yNDkuMTA3MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDZ\n" +
			"qIpH1I3y4AHoHJYzM3MUok08O1TbvsoQ1WA5BW0s3DNvP6LATf5S9UXJ5hzTpxA9\n" +
			"CP65FAqfigks07r2i2cHe2Rog/zl3Od7XHhW8Y5JPaonGRKyP8k3iWAKsVZJL1cj\n" +
			"OSdsbFqC5iw9PUh1kidpoi4IjR1muX8kAiu1iC7E+QIDAQABMA0GCSqGSIb3DQEB\n" +
			"CwUAA4GBAJHQ2Ja1uSduejdnjXxgYDsB7EqUEt0ZK8ToPE5Y3R0zJAaddw0xya1f\n" +
			"9WMnJzTc7qSiR6OJOZs0zlYdldoyK5nK8HqWhAYkdKDqzoU2Y0XQiApg3lb7+YPD\n" +
			"34ln7OwYNpLDNsU/NhnJAE+QoLOCUpdF2tGJwple+wOJFewwnOQw" +
			"-----END CERTIFICATE-----";


	/**
	 * When true the token interceptor is never installed, so download bodies are not buffered or
	 * parsed.
	 */
	private boolean isDownload;

	/**
	 * Each client has its own interceptor, but the lock below is on the class, so token refreshes
	 * are serialized across all clients.
	 */
	private HttpInterceptor mInterceptor = new HttpInterceptor() {
		@Override
		public Response intercept(Interceptor.Chain chain) throws IOException {
			Request request = chain.request();
			Response response = chain.proceed(request);
			// Responses with any other HTTP code pass through untouched.
			if (response.code() == 200) {
				ResponseBody responseBody = response.body();
				// Unknown length is -1, which still passes the != 0 check below, e.g. a chunked
				// reply is parsed too; only an explicit length of 0 is skipped.
				long contentLength = responseBody.contentLength();

				// Bodiless or content-encoded responses, e.g. gzip, are returned without
				// inspection.
				if (!HttpHeaders.hasBody(response)) {
					//No ResponseBody.
				} else if (bodyEncoded(response.headers())) {
					//Encoded body.
				} else {
					BufferedSource source = responseBody.source();
					// Pulls the whole body into memory so it can be read here and still be read
					// later by the caller.
					source.request(Long.MAX_VALUE); // Buffer the entire body.
					Buffer buffer = source.buffer();

					Charset charset = UTF8;
					MediaType contentType = responseBody.contentType();
					if (contentType != null) {
						try {
							charset = contentType.charset(UTF8);
						} catch (UnsupportedCharsetException e) {
							//Couldn't decode the response body; charset is likely malformed.
							return response;
						}
					}
					if (contentLength != 0) {
						//判断是否需要处理数据
						String responseBodyString = buffer.clone().readString(charset);
						try {
							// A body that is not a JSON object throws JSONException, which is
							// logged and the original response returned.
							JsonObjectData jsonObjectData1 = new JsonObjectData(new JSONObject(responseBodyString));

							if (jsonObjectData1.getErrno() == 1009 || jsonObjectData1.getErrno() == 1010) {
								// Snapshot taken before the lock, so inside it the code can tell
								// whether another thread changed the token while this one waited.
								UserToken tokenData = UserDataManager.get().getTokenData();

								synchronized (HttpClient.class) {

									UserToken latestTokenData = UserDataManager.get().getTokenData();
									// With no stored token at all, the error response is returned
									// as is.
									if (latestTokenData != null) {
										//判断是 刷新过了重新请求 还是 刷新但没成功的 重新请求
										if (tokenData == null || !tokenData.getRefreshToken().equals(latestTokenData.getRefreshToken())) {

											// The refresh token differs from the snapshot, so
											// another thread already refreshed: e.g. threads A and
											// B both get 1009, A stores new tokens, and B only
											// resends with them instead of refreshing again.
											Request.Builder builder = request.newBuilder();
											builder.header("accessToken", latestTokenData.getAccessToken());
											response = chain.proceed(builder.build());

										} else {
											//表示重置token失败 --- 重新登录
											if (UserDataManager.get().getUserInfo() == null) {
												// Same token and no user info: no refresh is tried;
												// a token error is reported and the error response
												// returned.
												popTokenErrorMsg();
											} else {
												//重新刷新token
												Response response2 = refreshToken(chain);
												// Null means no stored token or an exception while
												// sending the refresh request.
												if (response2 != null) {
													// Any code below 300 is parsed as JSON, and only
													// errno 0 leads to storing the returned tokens.
													if (response2.code() < 300) {
														// string() reads the body to the end and closes it.
														String responseBodyString2 = response2.body().string();

														JsonObjectData jsonObjectData2 = new JsonObjectData(new JSONObject(responseBodyString2));
														if (jsonObjectData2.getErrno() == 0) {
															UserToken tokenData2 = new UserToken(jsonObjectData2.getData());
															UserDataManager.get().setTokenData(tokenData2);
															//重新请求
															Request.Builder builder2 = request.newBuilder();
															builder2.header("accessToken", tokenData2.getAccessToken());

															// Resends the original request with only the
															// accessToken header replaced.
															response = chain.proceed(builder2.build());
														} else {
															popTokenErrorMsg();
														}
													} else {
														// The unsuccessful refresh response is closed before
														// a token error is reported.
														response2.close();
														popTokenErrorMsg();
													}
												} else {
													popTokenErrorMsg();
												}
											}
										}

									}
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}


					}
				}

			}
			// Either the original response or the one from a resend.
			return response;
		}


		@Override
		public boolean isNeedResend(Response response) {
			// Always false; any resend already happens inside intercept.
			return false;
		}

		@Override
		public Request rewriteRequest(Request.Builder builder) {
			return null;
		}
	};

	/**
	 * 网络请求url地址
	 */
	public HttpClient(String mUrl) {
		// Defaults to attaching the token.
		this(mUrl, true);
	}

	/**
	 * 网络请求url地址
	 * addToken 是否添加token
	 */
	public HttpClient(String mUrl, boolean addToken) {
		// Defaults to a non-download request, so the token interceptor is installed.
		this(mUrl, addToken, false);
	}

	/**
	 * 网络请求url地址
	 * addToken 是否添加token
	 * 是否是下载文件
	 */
	public HttpClient(String mUrl, boolean addToken, boolean isDownload) {
		// checkUrl runs as the super argument, so NetConnect receives an absolute URL.
		super(checkUrl(mUrl));

		setContentType("application/json");
		//基础参数添加 当前项目 必须设置认证信息
		if (addToken) {
			//添加认证信息
			UserToken tokenData = UserDataManager.get().getTokenData();
			// A missing token reports a token error but still builds the client, just without the
			// accessToken header.
			if (tokenData == null) {
				popTokenErrorMsg();
			} else {
				if (tokenData.getAccessToken() != null) {
					addHead("accessToken", tokenData.getAccessToken());
				}
			}
		}


		//设备标识
		addHead("deviceUUID", HealthyServiceApplication.Companion.get().getDeviceUUid());
		//客户端版本号
		addHead("deviceVersion", HealthyServiceApplication.Companion.get().getReleaseVersionName());
		//设备类型
		addHead("deviceClientType", "android");

		//请求拦截器
		this.isDownload = isDownload;
		if (!isDownload) {
			setInterceptor(mInterceptor);
		}
		// Debug builds log headers and full bodies of every request and response.
		if (HealthyServiceApplication.Companion.get().isDebug()) {
			//在开发模式下 默认需要输出接口日志
			HttpLoggingInterceptor httpLogInterceptor = new HttpLoggingInterceptor();
			httpLogInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
			addInterceptor(httpLogInterceptor);
		}

		if (mUrl.trim().startsWith("https:")) {
		}
	}

	/**
	 * 为地址添加host信息
	 *
	 * @param url 入参地址
	 * @return 处理之后的地址
	 */
	private static String checkUrl(String url) {
		// Anything starting with http is kept; e.g. /account/refreshToken becomes the fixed host
		// followed by that path.
		if (url.startsWith("http")) {
			//正确地址不需要拼接直接返回
			return url;
		}
		if (!url.startsWith("http")) {
			url = "https://pm-app-jkb.healthsvc.example" + url;
		}
		return url;
	}

	/**
	 * 构建加载证书的SSLContext
	 *
	 * @return SSLContext
	 */
	private SSLContext getSSLContext() {

		// Stays null when any checked exception below is caught, so callers get null on failure.
		SSLContext sslContext = null;
		try {
			CertificateFactory certificateFactory = CertificateFactory.getInstance("X.509");

			InputStream certificate = new Buffer().writeUtf8(CER_12306).inputStream();
			InputStream open = HealthyServiceApplication.Companion.get().getAssets().open("http_client.key");

			KeyStore keystore = KeyStore.getInstance(KeyStore.getDefaultType());
			try {
				// No password is given; if loading fails, setCertificateEntry below throws
				// KeyStoreException and the method returns null.
				keystore.load(open, null);
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				try {
					open.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// The embedded certificate is stored under alias 0 beside any entries loaded from the
			// asset.
			String certificateAlias = Integer.toString(0);
			keystore.setCertificateEntry(certificateAlias, certificateFactory
					.generateCertificate(certificate));

			sslContext = SSLContext.getInstance("TLS");
			TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());

			// Trust managers accept only certificates chaining to entries in this keystore.
			trustManagerFactory.init(keystore);

			// Key managers are null, so no client certificate is presented.
			sslContext.init(null, trustManagerFactory.getTrustManagers(), new SecureRandom());
		} catch (CertificateException e) {
			e.printStackTrace();
		} catch (KeyStoreException e) {
			e.printStackTrace();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (KeyManagementException e) {
			e.printStackTrace();
		}
		return sslContext;
	}


	private void popTokenErrorMsg() {

		// All token failures go through this one call to UserDataManager.
		UserDataManager.get().tokenErrorHappen();

	}


	/**
	 * 同步请求刷新token
	 *
	 * @param chain 拦截器链
	 * @return 刷新接口的响应, 失败时为null
	 */
	private Response refreshToken(Interceptor.Chain chain) {
		// Built from scratch, so this client's accessToken and device headers are not sent;
		// chain.proceed sends it through the rest of the chain, not back through intercept.
		Request.Builder builder = new Request.Builder();
		JSONObject obj = new JSONObject();

		UserToken tokenData = UserDataManager.get().getTokenData();
		if (tokenData == null) {
			return null;
		}
		try {
			obj.put("refreshToken", tokenData.getRefreshToken());

			RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), obj.toString());
			final Request request = builder
					.url(checkUrl(REFRESH_TOKEN_URL))
					.post(body)
					.build();

			return chain.proceed(request);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}

	/**
	 * Checks at most the first 64 bytes and 16 code points: a control character other than
	 * whitespace gives false, e.g. a leading zero byte, while plain JSON text gives true.
	 */
	static boolean isPlaintext(Buffer buffer) throws EOFException {
		try {
			Buffer prefix = new Buffer();
			long byteCount = buffer.size() < 64 ? buffer.size() : 64;
			buffer.copyTo(prefix, 0, byteCount);
			for (int i = 0; i < 16; i++) {
				if (prefix.exhausted()) {
					break;
				}
				int codePoint = prefix.readUtf8CodePoint();
				if (Character.isISOControl(codePoint) && !Character.isWhitespace(codePoint)) {
					return false;
				}
			}
			return true;
		} catch (EOFException e) {
			// A multibyte character cut at the 64-byte limit also yields false.
			return false; // Truncated UTF-8 sequence.
		}
	}

	private boolean bodyEncoded(Headers headers) {
		String contentEncoding = headers.get("Content-Encoding");
		// An absent header or identity means plain; any other value, e.g. gzip, counts as encoded.
		return contentEncoding != null && !contentEncoding.equalsIgnoreCase("identity");
	}

}
