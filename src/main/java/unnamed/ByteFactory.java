/*
 * Small producers picked by kind: 3 makes the room's pending-reply store, 4 and 5 decode the
 * placeholder cover bitmaps, and 6 asks the backend for the current owner hold and saves it.
 */
package unnamed;

import android.graphics.BitmapFactory;

import app.solmeren.R;

import com.chaquo.python.PyObject;
import com.chaquo.python.Python;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class ByteFactory implements Function0<Object> {
    private final byte kind;

    public ByteFactory(byte kind) {
        this.kind = kind;
    }

    @Override
    public Object invoke() {
        switch (kind) {
            case 3:
                return new PendingReplies();
            case 4:
            case 5:
                return BitmapFactory.decodeResource(AppUtils2.getApp().getResources(), R.drawable.widget_cover_empty);
            case 6:
                try {
                    PyObject hold = Python.getInstance().getModule("solmeren.shell.android.host").callAttr("owner_hold");
                    if (hold != null) HoldState.saveHold(hold.toString());
                } catch (Throwable ignored) {
                }
                return Unit.INSTANCE;
            default:
                throw new IllegalStateException("kind " + kind);
        }
    }
}
