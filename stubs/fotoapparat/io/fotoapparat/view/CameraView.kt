// Stand-in for the Fotoapparat camera library, which no registry serves.
package io.fotoapparat.view

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

/**
 * Empty layout here; Fotoapparat's CameraView shows the preview.
 */
class CameraView(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs)
