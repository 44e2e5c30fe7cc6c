/*
 * Retrofit converter that buffers the whole response body as text before Gson parses it, so the
 * text can first be checked for authentication and maintenance replies. Such replies raise
 * SliceAuthenticationException or SliceMaintenanceException. Any other body is parsed into the
 * requested type, with read and JSON errors wrapped in ConversionException.
 */
package com.welsavik.network;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.welsavik.network.error.SliceAuthenticationException;
import com.welsavik.network.error.SliceMaintenanceException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.lang.reflect.Type;
import java.util.Map;

import retrofit.converter.ConversionException;
import retrofit.converter.GsonConverter;
import retrofit.mime.MimeUtil;
import retrofit.mime.TypedByteArray;
import retrofit.mime.TypedInput;

public class ResponseConverter extends GsonConverter {
    private static final String TAG = "ResponseConverter";
    private Gson gson;

    public ResponseConverter(Gson gson) {
        super(gson);
        this.gson = gson;
    }

    @Override
    public Object fromBody(TypedInput typedInput, Type type) throws ConversionException {
        // A Content-Type such as application/json; charset=ISO-8859-1 selects that charset; a
        // missing MIME type or charset falls back to UTF-8.
        String parseCharset = typedInput.mimeType() != null ? MimeUtil.parseCharset(typedInput.mimeType(), "UTF-8") : "UTF-8";
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        String body;
        try {
            // Byte-array bodies are copied in one write; other inputs are drained in 1024-byte
            // chunks until read returns -1.
            if (typedInput instanceof TypedByteArray) {
                TypedByteArray typedByteArray = (TypedByteArray) typedInput;
                byteArrayOutputStream.write(typedByteArray.getBytes(), 0, (int) typedByteArray.length());
            } else {
                byte[] buffer = new byte[1024];
                while (true) {
                    int read = typedInput.in().read(buffer);
                    if (read == -1) {
                        break;
                    }
                    byteArrayOutputStream.write(buffer, 0, read);
                }
            }
            body = byteArrayOutputStream.toString(parseCharset);
        } catch (IOException e) {
            throw new ConversionException(e);
        } finally {
            // Errors while closing are ignored so they cannot replace the result or the original
            // exception.
            try {
                typedInput.in().close();
            } catch (Exception e) {
            }
        }
        // Authentication and maintenance markers in the body are raised as dedicated exceptions
        if (body.contains("unauthenticated") || body.contains("isUnderMaintenance")) {
            // Parsing as a generic map means only top-level keys count: a body that merely
            // mentions unauthenticated inside a value is not treated as an auth error.
            Type type2 = new TypeToken<Map<String, Object>>() {
            }.getType();
            Map map = null;
            // A body that is not a JSON object leaves map null and falls through to normal
            // conversion.
            try {
                map = (Map) gson.fromJson(body, type2);
            } catch (Exception e) {
            }
            if (map != null) {
                // If both keys are present, the authentication exception wins.
                if (map.containsKey("unauthenticated")) {
                    throw new SliceAuthenticationException();
                }
                if (map.containsKey("isUnderMaintenance")) {
                    throw new SliceMaintenanceException();
                }
            }
        }
        try {
            return gson.fromJson(body, type);
        } catch (JsonParseException e) {
            throw new ConversionException(e);
        }
    }
}
