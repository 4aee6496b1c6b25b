/*
 * Builds one shared OkHttpClient that trusts the certificates bundled as raw resources, adds a
 * header-driven caching interceptor and a body-level request logger, and hands out Retrofit
 * service proxies over that client. getInstance creates the manager on first use, and the
 * constructor builds the client at once, so JxSessionCache.appContext must be set before that
 * first call because certificate loading reads resources through it. Requests carrying the
 * Local-Cache header go through cacheInterceptor, which picks cacheResponse, buildCachedResponse
 * or a plain proceed; all other requests go straight on to the network.
 */
package com.zalritix.videoplus.client.jxsdk;

import com.zalritix.videoplus.client.jxsdk.api.http.RequestLogger;
import com.zalritix.videoplus.client.jxsdk.bean.HttpCacheBean;
import com.zalritix.videoplus.client.jxsdk.util.CacheSwitch;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.security.KeyStore;
import java.security.cert.CertificateFactory;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import okio.Buffer;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;

/**
 * HTTP请求管理
 *
 */
public class HttpClientManager {
    private static HttpClientManager instance;
    /**
     * Built once in initClient and shared by every proxy from createService, so all services share
     * the same timeouts, interceptors and TLS setup.
     */
    private OkHttpClient client;
    /**
     * okHttp连接、数据读写 超时时间，单位：s
     */
    private int timeoutSeconds = 15;
    private static final String[] sslHosts = {"ssl.vendor.example",
            };
    private static final int[] sslCertRes = {
            R.raw.ystenssl};

    private HttpClientManager() {
        initClient();
    }

    public static HttpClientManager getInstance() {
        if (null == instance) {
            instance = new HttpClientManager();
        }
        return instance;
    }

    /**
     * 创建CRT证书相关的SocketFactory
     */
    private static SSLSocketFactory createSslSocketFactory(int[] sslCertRes) {
        // Stays null if any certificate fails to load or the TLS setup throws; the exception is
        // printed, not rethrown.
        SSLSocketFactory ssf = null;
        try {
            CertificateFactory cf = CertificateFactory.getInstance("X.509");
            KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
            // Loading with a null stream gives an empty keystore, so the trust managers built from
            // it accept only chains anchored in the certificates added below, not the platform's
            // default CA set.
            keyStore.load(null, null);
            for (int i = 0; i < sslCertRes.length; i++) {
                InputStream cert = JxSessionCache.appContext.getResources().openRawResource(sslCertRes[i]);
                // Each certificate is stored under its array index as alias ("0", "1", ...), which
                // keeps aliases unique.
                keyStore.setCertificateEntry(String.valueOf(i), cf.generateCertificate(cert));
                if (null != cert) {
                    cert.close();
                }
            }
            SSLContext sslContext = SSLContext.getInstance("TLS");
            TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            trustManagerFactory.init(keyStore);
            sslContext.init(null, trustManagerFactory.getTrustManagers(), null);
            ssf = sslContext.getSocketFactory();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ssf;
    }

    /**
     * 定义缓存策略，若是返回的Response不能从服务器成功获得，则从缓存提取，设置缓存过期时间
     *
     * @param chain 拦截器调用链
     * @param url   When request is intercepted, get url as key to cache
     * @param param When request is intercepted, get params as key to cache
     * @return Response
     * @throws IOException
     */
    private Response cacheResponse(Interceptor.Chain chain, String url, String param) throws IOException {
        Request request = chain.request();
        Response response = null;
        try {
            // proceed hands the request to the later interceptors, including the logger, and then
            // to the network.
            Response originalResponse = chain.proceed(request);
            MediaType mediaType = originalResponse.body().contentType();
            // bytes() reads and closes the original body, so the rebuilt response below needs a
            // new body made from the same bytes and media type, or the caller would get a consumed
            // stream.
            byte[] body = originalResponse.body().bytes();
            // Server caching headers are replaced with max-age of 60*60*24 = 86400 seconds, that
            // is one day.
            response = originalResponse.newBuilder()
                    .removeHeader("Pragma")
                    // 清除头信息
                    .removeHeader("Cache-Control")
                    .header("Cache-Control", "public, max-age=" + 60 * 60 * 24)
                    .body(ResponseBody.create(mediaType, body)).build();
            if (null != response && response.code() == 200) { //Check request was succeed
                // 组装缓存数据
                HttpCacheBean cacheBean = new HttpCacheBean();
                cacheBean.setUrl(url);
                cacheBean.setParams(param);
                cacheBean.setBody(new String(body, "UTF-8"));
                cacheBean.setUpdateTime(System.currentTimeMillis());
            }
        } catch (Exception e) {
            // The interceptor only calls this for requests with that header, so any failure,
            // including a network IOException, falls back to buildCachedResponse, which serves a
            // stored entry if there is one and otherwise proceeds with the request again.
            if ("true".equals(request.header("Local-Cache"))) {
                response = buildCachedResponse(chain, url, param);
            }
        }
        return response;
    }

    /**
     * Returns a cached response if one exists, otherwise proceeds with the request
     *
     * @param chain 拦截器调用链
     * @param url   When request is intercepted, get url
     * @param param When request is intercepted, get params as key to cache
     * @return Response
     * @throws IOException
     */
    private Response buildCachedResponse(Interceptor.Chain chain, String url, String param) throws IOException {
        Request request = chain.request();
        Response response;
        HttpCacheBean cacheBean = null;
        if (null != cacheBean) {
            String body = cacheBean.getBody();
            // A stored body is served as a 200 application/json response over HTTP/1.1 with
            // max-stale of 60*60*24*28 = 2,419,200 seconds (28 days); request, protocol and code
            // are set by hand because no network exchange took place.
            response = new Response.Builder()
                    // 清除头信息
                    .removeHeader("Pragma")
                    // 缓存过期时间为四周
                    .header("Cache-Control", "public, only-if-cached, max-stale=" + 60 * 60 * 24 * 28)
                    .body(ResponseBody.create(MediaType.parse("application/json"), body.getBytes()))
                    .request(request).protocol(Protocol.HTTP_1_1).code(200).build();
        } else {
            // With no stored entry the request continues down the chain like an uncached call.
            response = chain.proceed(request);
        }
        return response;
    }

    /**
     * 添加缓存Interceptor
     */
    private final Interceptor cacheInterceptor = new Interceptor() {
        @Override
        public Response intercept(Chain chain) throws IOException {
            Request request = chain.request();
            // Only the exact header value "true" turns caching on; anything else skips all of the
            // logic below.
            if (!"true".equals(request.header("Local-Cache"))) {
                return chain.proceed(request);
            }
            String url = request.url().toString();
            // The body is copied into an okio Buffer and read as UTF-8 so that, together with the
            // URL, it forms the cache key; a request without a body adds no body text to the key.
            Buffer buffer = new Buffer();
            if (request.body() != null) {
                request.body().writeTo(buffer);
            }
            String param = buffer.readString(Charset.forName("UTF-8"));
            HttpCacheBean cacheBean = null;   //本地缓存信息
            boolean needLoadNewData = false;  //是否重新网络获取最新数据
            if (null != cacheBean
                    && null != request.header("Cache-Time")) { // 优先使用配置的缓存过期时间，而不是服务端返回的
                long newTime = System.currentTimeMillis();
                long lastTime = cacheBean.getUpdateTime();
                // Age is in whole seconds by integer division and is compared with the request's
                // Cache-Time, which takes precedence over server headers: an entry written
                // 1,900,500 ms ago gives 1900 s, and 1900 > 1800 forces a reload, while an age
                // equal to Cache-Time still counts as fresh. A non-numeric Cache-Time makes
                // parseLong throw NumberFormatException.
                long time = (newTime - lastTime) / 1000;
                if (time > Long.parseLong(request.header("Cache-Time"))) {
                    needLoadNewData = true;
                }
            }

            // 缓存未过期，直接使用缓存
            if (null != cacheBean && !needLoadNewData) {
                // Branches are checked in order: a fresh stored entry, then network-with-caching
                // when CacheSwitch is on, then any stored entry even if stale, then plain OkHttp
                // behaviour.
                return buildCachedResponse(chain, url, param);
            }
            // 系统配置是否缓存接口数据
            else if (CacheSwitch.isEnabled(JxSessionCache.appContext)) {
                // CacheSwitch is read on every request, so switching it takes effect without
                // rebuilding the client.
                return cacheResponse(chain, url, param);
            }
            // 有缓存时使用缓存
            else if (null != cacheBean) {
                return buildCachedResponse(chain, url, param);
            } else {
                return chain.proceed(request);   //默认返回，即OkHttp的默认行为
            }
        }
    };

    /**
     * OKHTTPCLIENT初始化方法
     */
    private void initClient() {
        //Custom http logger
        RequestLogger logger = new RequestLogger();
        //Log request and response bodies
        logger.setLevel(RequestLogger.Level.BODY);
        OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder();
        try {
            // A failure here, including a null factory, which OkHttp rejects, is printed and the
            // builder keeps its default TLS settings.
            clientBuilder.sslSocketFactory(createSslSocketFactory(sslCertRes));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Application interceptors run in the order added, so cacheInterceptor runs before the
        // logger: responses it builds from a stored entry never reach the logger, while the calls
        // it proceeds with are logged.
        client = clientBuilder
                .addInterceptor(cacheInterceptor)  //自定义缓存策略
                .addInterceptor(logger)   //自定義請求日誌
                .connectTimeout(timeoutSeconds, TimeUnit.SECONDS)
                .readTimeout(timeoutSeconds, TimeUnit.SECONDS)
                .writeTimeout(timeoutSeconds, TimeUnit.SECONDS)
                .build();
    }

    /**
     * 用于创建接口代理类
     */
    public <T> T createService(String baseUrl, Class<T> clazz) {
        // Every call builds a new Retrofit and proxy on the shared client; the RxJava adapter lets
        // interface methods return Observable.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(client)
                .addConverterFactory(com.zalritix.videoplus.client.jxsdk.api.http.JsonConverter.create())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .build();
        return retrofit.create(clazz);
    }


}
