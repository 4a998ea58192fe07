/*
 * Stands in for the device's hardware renderer behind android.view.TextureView. On a device the
 * first frame drawn after the view is attached and laid out creates the view's SurfaceTexture and
 * hands it to its SurfaceTextureListener (TextureView.getTextureLayer); Robolectric draws no
 * frames, so this shadow takes that step on the main looper once layout has given the attached
 * view a size. Releasing the texture on detach stays with the real TextureView.
 * Registered in src/test/resources/robolectric.properties (shadows=).
 */
package stubs;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.graphics.SurfaceTexture;
import android.os.Handler;
import android.os.Looper;
import android.view.TextureView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowView;
import org.robolectric.util.reflector.Accessor;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

@Implements(TextureView.class)
public class ShadowTextureView extends ShadowView {

    @RealObject
    private TextureView realView;

    @Implementation
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        reflector(TextureViewReflector.class, realView).onSizeChanged(w, h, oldw, oldh);
        if (w > 0 && h > 0 && realView.getSurfaceTexture() == null) {
            new Handler(Looper.getMainLooper()).post(this::firstFrame);
        }
    }

    private void firstFrame() {
        if (!realView.isAttachedToWindow() || realView.getSurfaceTexture() != null) {
            return;
        }
        // A device's TextureView sets a new texture's buffer size to the view's size; this texture
        // keeps its default size.
        SurfaceTexture surface = new SurfaceTexture(false);
        reflector(TextureViewReflector.class, realView).setSurface(surface);
        TextureView.SurfaceTextureListener listener = realView.getSurfaceTextureListener();
        if (listener != null) {
            listener.onSurfaceTextureAvailable(surface, realView.getWidth(), realView.getHeight());
        }
    }

    @ForType(TextureView.class)
    interface TextureViewReflector {
        @Direct
        void onSizeChanged(int w, int h, int oldw, int oldh);

        @Accessor("mSurface")
        void setSurface(SurfaceTexture surface);
    }
}
