/*
 * Declares four camera modes; their declared order fixes each constant's ordinal.
 */
package com.hi.camera.selfie.enum_

enum class CameraMode {
    VIDEO_MODE,
    PHOTO_MODE,
    SQUARE_MODE,
    PORTRAIT_MODE
}
