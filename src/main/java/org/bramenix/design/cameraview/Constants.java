/*
 * Shared integer codes for camera facing, flash modes and landscape rotation degrees, plus a
 * default 4:3 aspect ratio.
 */
package org.bramenix.design.cameraview;

interface Constants {

    int FACING_BACK = 0;

    int FACING_FRONT = 1;

    int FLASH_OFF = 0;

    int FLASH_ON = 1;

    int FLASH_TORCH = 2;

    int FLASH_AUTO = 3;

    int FLASH_RED_EYE = 4;

    int LANDSCAPE_90 = 90;

    int LANDSCAPE_270 = 270;

    AspectRatio DEFAULT_ASPECT_RATIO = AspectRatio.of(4, 3);

}
