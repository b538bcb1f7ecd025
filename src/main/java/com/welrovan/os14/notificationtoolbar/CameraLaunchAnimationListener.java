/*
 * Runs when the camera button's press-and-hold grow animation finishes. It vibrates the device and
 * shrinks the button back. On API 23 and up without the camera permission, it closes the center
 * and broadcasts a request inside this app. Otherwise it opens the still-image camera, or shows a
 * toast when no app handles that action. It reaches the center view through the touch listener
 * that started the animation, and its start, cancel and repeat callbacks do nothing.
 */
package com.welrovan.os14.notificationtoolbar;

import android.Manifest;
import android.animation.Animator;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.MediaStore;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.welrovan.os14.launcher.R;

final class CameraLaunchAnimationListener implements Animator.AnimatorListener {
    final CameraTouchListener parent;

    CameraLaunchAnimationListener(CameraTouchListener parent) {
        this.parent = parent;
    }

    @Override
    public final void onAnimationStart(Animator animator) {
    }

    @Override
    public final void onAnimationEnd(Animator animator) {
        try {
            this.parent.centerView.vibrate(this.parent.centerView.getContext());
            // Clearing the listener before the 120 ms shrink keeps this callback from firing again
            // when the shrink ends.
            this.parent.centerView.buttonAnimator.setListener(null).scaleX(1.0f).scaleY(1.0f).setDuration(120).start();

            // Runtime permission checks apply only from API 23; below that the permission is
            // treated as granted and the flow goes on to the camera launch.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && ContextCompat.checkSelfPermission(this.parent.centerView.getContext(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                this.parent.centerView.close(false);
                Intent intent = new Intent("com.welrovan.os14.launcher.request_camera_permisson");
                // setPackage limits the broadcast to this app's own package, so only a receiver
                // inside it gets the request.
                intent.setPackage(this.parent.centerView.getContext().getPackageName());
                this.parent.centerView.getContext().sendBroadcast(intent);
                return;
            }
            Intent cameraIntent = new Intent(MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA);
            if (cameraIntent.resolveActivity(this.parent.centerView.getContext().getPackageManager()) != null) {
                this.parent.centerView.close(false);
                // FLAG_ACTIVITY_NEW_TASK lets startActivity work from a context that is not an
                // Activity.
                cameraIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                this.parent.centerView.getContext().startActivity(cameraIntent);
                return;
            }
            // Reached only when no activity resolves the camera action; an exception at any step
            // is swallowed.
            Toast.makeText(this.parent.centerView.getContext(), this.parent.centerView.getContext().getString(R.string.lock_screen_do_not_support_camera), Toast.LENGTH_SHORT).show();
        } catch (Exception ignored) {
        }
    }

    @Override
    public final void onAnimationCancel(Animator animator) {
    }

    @Override
    public final void onAnimationRepeat(Animator animator) {
    }
}
