package com.evvivia.picup.utils;

import android.view.OrientationEventListener;

/**
 * Utils for picture manipulation that should really be in the framework.
 */
public final class PictureUtils {

    /**
     * Round an orientation degree value to one of the 4 possible values that Android does support
     * (either 0, 90, 180, 270).
     * 
     * @param orientationInput from the orientation event listener
     * @return one of the possible values: 0, 90, 180, 270
     */
    public static int roundOrientation(int orientationInput) {

        // Buckets are 90 degrees wide and centred on each right angle: 0-44 gives 0, 45-134 gives
        // 90, 135-224 gives 180, 225-314 gives 270, 315-359 gives 0.
        int orientation = orientationInput;

        // An unknown orientation is treated as upright.
        if (orientation == OrientationEventListener.ORIENTATION_UNKNOWN) {
            orientation = 0;
        }

        // Wraps 360 and above, e.g. 400 becomes 40 and gives 0; a negative value stays negative
        // and gives 0.
        orientation = orientation % 360;
        int retVal;
        if (orientation < (0 * 90) + 45) {
            retVal = 0;
        } else if (orientation < (1 * 90) + 45) {
            retVal = 90;
        } else if (orientation < (2 * 90) + 45) {
            retVal = 180;
        } else if (orientation < (3 * 90) + 45) {
            retVal = 270;
        } else {
            // 315 degrees and up is closer to 360, so it wraps to 0.
            retVal = 0;
        }

        return retVal;
    }
}
