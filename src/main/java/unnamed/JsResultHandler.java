/*
 * A Kotlin callback that turns an async result into a reply for the web bridge call named by
 * callbackId. The mode byte picks how the result is encoded. Mode 0 takes a JSON object and either
 * replies signed_in false at once or starts a named thread running SignInCallback. Modes 1 and 2
 * send the string as a quoted JSON string, and every other mode sends a boolean as true or false.
 * Any throwable, including checked JSON errors, is rethrown unchanged.
 */
package unnamed;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import org.json.JSONObject;

public final class JsResultHandler implements Function1<Object, Object> {
    public final String callbackId;
    public final byte mode;

    public JsResultHandler(String callbackId, byte mode) {
        this.mode = mode;
        this.callbackId = callbackId;
    }

    @Override
    public final Object invoke(Object bridgeObject) {
        try {
            Unit kotlinUnit = Unit.INSTANCE;
            String id = this.callbackId;
            switch (this.mode) {
                case 0: {
                    JSONObject result = (JSONObject) bridgeObject;
                    // A null result means no sign-in data, so the reply is sent at once as
                    // {"signed_in":false,"error":""}.
                    if (result == null) {
                        String reply = new JSONObject().put("signed_in", false).put("error", "").toString();
                        reply.getClass();
                        WebAppBridge.sendReply(id, reply);
                    } else {
                        // The result and id go to SignInCallback on a thread named
                        // solmeren-sign-in; this branch sends no reply itself.
                        AppUtils2.startNamedThread("solmeren-sign-in", new SignInCallback(result, id, (byte) 3), 23);
                    }
                    return kotlinUnit;
                }
                case 1: {
                    String text = (String) bridgeObject;
                    // A null text throws NullPointerException here, before any reply is sent.
                    text.getClass();
                    // quote wraps and escapes the text, so a"b becomes "a\"b", a valid JSON string
                    // literal.
                    String quoted = JSONObject.quote(text);
                    quoted.getClass();
                    WebAppBridge.sendReply(id, quoted);
                    return kotlinUnit;
                }
                case 2: {
                    String text = (String) bridgeObject;
                    text.getClass();
                    String quoted = JSONObject.quote(text);
                    quoted.getClass();
                    WebAppBridge.sendReply(id, quoted);
                    return kotlinUnit;
                }
                case 3: {
                    // Unboxing a null Boolean throws NullPointerException, which the outer catch
                    // rethrows.
                    boolean value = (Boolean) bridgeObject;
                    // Sends "true" or "false", which are also valid JSON literals.
                    WebAppBridge.sendReply(id, String.valueOf(value));
                    return kotlinUnit;
                }
                case 4: {
                    boolean value = (Boolean) bridgeObject;
                    WebAppBridge.sendReply(id, String.valueOf(value));
                    return kotlinUnit;
                }
                case 5: {
                    boolean value = (Boolean) bridgeObject;
                    WebAppBridge.sendReply(id, String.valueOf(value));
                    return kotlinUnit;
                }
                default: {
                    boolean value = (Boolean) bridgeObject;
                    WebAppBridge.sendReply(id, String.valueOf(value));
                    return kotlinUnit;
                }
            }
        } catch (Throwable thrown) {
            // sneakyThrow always throws, so this throw only satisfies the compiler.
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows checked exceptions (such as JSONException) without declaring them.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at runtime, so the original throwable propagates with its own
        // type.
        throw (T) thrown;
    }
}
