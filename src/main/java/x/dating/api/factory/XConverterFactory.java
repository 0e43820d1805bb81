/*
 * Converts Retrofit request and response bodies to and from JSON using fastjson. For a response,
 * the whole body is read as UTF-8 text and parsed into the type Retrofit asks for. A read
 * IOException or any parse exception is swallowed and the converter returns null instead of
 * throwing. For a request, the object is serialized to JSON bytes and sent with one fixed JSON
 * media type.
 */
package x.dating.api.factory;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import okio.BufferedSource;
import okio.Okio;

import retrofit2.Converter;
import retrofit2.Retrofit;

public class XConverterFactory extends Converter.Factory {

    /**
     * Content type given to every request body that requestBodyConverter builds.
     */
    private static final MediaType MEDIA_TYPE = MediaType.parse("application/json; charset=UTF-8");

    /**
     * The factory keeps no state, so each call returns an independent but equivalent instance.
     */
    public static XConverterFactory create() {
        return new XConverterFactory();
    }

    /**
     * Never returns null, so this factory claims every response type; Retrofit uses the first
     * factory that offers a converter, which means factories added after this one are never asked
     * for responses.
     */
    @Override
    public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations,
                                                            Retrofit retrofit) {
        return new Converter<ResponseBody, Object>() {
            @Override
            public Object convert(ResponseBody value) {
                // Stays null when the body is empty, cannot be read, or does not parse as the
                // target type, so callers must handle a null result.
                Object result = null;
                BufferedSource bufferedSource = Okio.buffer(value.source());
                try {
                    String json = bufferedSource.readUtf8();
                    // An empty body skips parsing entirely; for example, a 0-byte response returns
                    // null.
                    if (!TextUtils.isEmpty(json)) {
                        try {
                            // A parse failure is caught and dropped, so a malformed payload yields
                            // null rather than failing the call.
                            result = JSON.parseObject(json, type);
                        } catch (Exception ignored) {
                        }
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    // Closing the buffer also closes the body's source, and this runs on both the
                    // success path and the error path.
                    if (bufferedSource != null) {
                        try {
                            bufferedSource.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
                return result;
            }
        };
    }

    /**
     * Like the response side, this accepts every type Retrofit asks it to turn into a request
     * body.
     */
    @Override
    public Converter<?, RequestBody> requestBodyConverter(Type type,
                                                          Annotation[] parameterAnnotations,
                                                          Annotation[] methodAnnotations,
                                                          Retrofit retrofit) {
        return new Converter<Object, RequestBody>() {
            @Override
            public RequestBody convert(Object value) {
                // fastjson writes UTF-8 bytes with its default settings, which matches the charset
                // declared in MEDIA_TYPE.
                return RequestBody.create(MEDIA_TYPE,
                        JSON.toJSONBytes(value));
            }
        };
    }

}
