package be.garlevel.fireplug.config;

import be.garlevel.fireplug.services.SystemPreferenceStore;

import java.net.http.HttpClient;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;
import java.util.Arrays;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.boot.web.client.RestTemplateBuilder;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.http.client.JdkClientHttpRequestFactory;
import org.springframework.http.converter.StringHttpMessageConverter;
import org.springframework.http.converter.json.MappingJackson2HttpMessageConverter;
import org.springframework.web.client.RestTemplate;

@Configuration
public class SSLConfig {

    private static final Logger log = LoggerFactory.getLogger(SSLConfig.class);

    static public class AllowAllTrustManager implements X509TrustManager {

        private static final Logger logger = LoggerFactory.getLogger(AllowAllTrustManager.class);

        @Override
        public X509Certificate[] getAcceptedIssuers() {
            return new X509Certificate[0];
        }

        @Override
        public void checkClientTrusted(X509Certificate[] certs, String authType) {
            logger.info("Client trusted certificate for {}", authType);
        }

        @Override
        public void checkServerTrusted(X509Certificate[] certs, String authType) {
            Arrays.stream(certs).forEach((X509Certificate x509Certificate) ->
                  logger.info("Server trusted certificate for {}", x509Certificate.getSubjectX500Principal().getName()));
            logger.info("Server trusted certificate for {}", authType);
        }
    }

    /**
     * Shared by both RestTemplate beans below, which use it only when skipping verification is
     * configured.
     */
    @Bean
    public SSLContext sslContext() {
        try {
            TrustManager[] trustAllCerts = new TrustManager[] {new AllowAllTrustManager() };

            SSLContext sc = SSLContext.getInstance("TLS");

            sc.init(null, trustAllCerts, new SecureRandom());

            return sc;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }


    /**
     * Same as defaultTemplate but with a fixed converter list; inject it by this qualifier.
     */
    @Qualifier("customConvertor")
    @Bean
    public RestTemplate customConvertor(RestTemplateBuilder restTemplateBuilder, SSLContext sc, SystemPreferenceStore preferenceStore) {

        // The preference is read once, when the bean is created, so changing it takes effect only
        // after a restart.
        if (preferenceStore.isSkipSSLVerification()) {
            log.info("Skip SSL verification");
            // This replaces the default socket factory for every HttpsURLConnection opened later
            // in the JVM, not only for this template.
            HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());
            HttpClient httpClient = HttpClient.newBuilder()
                  .sslContext(sc)
                  .build();
            // The factory wraps the JDK HttpClient built with this context, so requests from this
            // template go through it.
            JdkClientHttpRequestFactory factory = new JdkClientHttpRequestFactory(httpClient);

            // Only these two converters are registered, with Jackson first, so JSON handling is
            // tried before plain strings.
            return restTemplateBuilder.requestFactory(() -> factory)
                  .messageConverters(new MappingJackson2HttpMessageConverter(),
                        new StringHttpMessageConverter())
                  .build();
        } else {
            log.info("SSL verification active");
        }
        return restTemplateBuilder
              .messageConverters(new MappingJackson2HttpMessageConverter(),
                    new StringHttpMessageConverter())
              .build();
    }

    @Qualifier("defaultTemplate")
    @Bean
    public RestTemplate defaultTemplate(RestTemplateBuilder restTemplateBuilder, SSLContext sc, SystemPreferenceStore preferenceStore) {

        if (preferenceStore.isSkipSSLVerification()) {
            log.info("Skip SSL verification");
            HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());
            HttpClient httpClient = HttpClient.newBuilder()
                  .sslContext(sc)
                  .build();
            JdkClientHttpRequestFactory factory = new JdkClientHttpRequestFactory(httpClient);

            // Keeps the builder's default converters.
            return restTemplateBuilder.requestFactory(() -> factory)
                  .build();
        } else {
            log.info("SSL verification active");
        }
        return restTemplateBuilder
              .build();
    }
}
