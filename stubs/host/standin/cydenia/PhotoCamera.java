package standin.cydenia;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.Camera;

import java.io.ByteArrayOutputStream;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;

/**
 * Stand-in for what a camera device sees when it takes a picture: Robolectric's ShadowCamera hands
 * takePicture's JPEG callback no bytes, this shadow hands it a JPEG photo of one colour, COLOUR, 80 by 60
 * pixels. As a device's camera, it stops the preview to take the picture. The preview and the camera's other calls stay
 * ShadowCamera's.
 */
@Implements(Camera.class)
public class PhotoCamera extends ShadowCamera {

    public static final int COLOUR = Color.RED;

    @RealObject
    private Camera realCamera;

    @Implementation
    protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw,
            Camera.PictureCallback jpeg) {
        realCamera.stopPreview();
        Bitmap photo = Bitmap.createBitmap(80, 60, Bitmap.Config.ARGB_8888);
        photo.eraseColor(COLOUR);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        photo.compress(Bitmap.CompressFormat.JPEG, 100, out);
        jpeg.onPictureTaken(out.toByteArray(), realCamera);
    }
}
