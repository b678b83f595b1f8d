/*
 * Names the file a captured picture is written to, and drops a cached copy.
 */
package com.briraren.app.ui.presentation.presenter

import java.io.File

interface ITakePictureDataProvider {
    fun getPictureFileName(): String
    fun invalidatePicture(file: File)
}
