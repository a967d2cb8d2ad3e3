/*
 * Looks up the QR ride screen's camera view and four buttons once, at inflate, so the activity
 * reads them as fields. Each id must exist in the layout, since a null fails the non-null property
 * when the binding is made.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import com.mobapps.client.dkaronapop.R
import io.fotoapparat.view.CameraView

/** View binding of res/layout/qr_code_ride.xml, as the Android build would generate it. */
class QrCodeRideBinding private constructor(val root: View) {
    val cameraViewQr: CameraView = root.findViewById(R.id.cameraViewQr)
    val typeCodeButton: Button = root.findViewById(R.id.typeCodeButton)
    val helpButton: Button = root.findViewById(R.id.helpButton)
    val flashButton: Button = root.findViewById(R.id.flashButton)
    val backButton: Button = root.findViewById(R.id.backButton)

    companion object {
        fun inflate(inflater: LayoutInflater) = QrCodeRideBinding(inflater.inflate(R.layout.qr_code_ride, null))
    }
}
