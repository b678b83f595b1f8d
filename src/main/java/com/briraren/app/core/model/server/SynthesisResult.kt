/*
 * Wraps one Synthesis with a response status for parcel transport. The Synthesis fields are
 * written inline ahead of the status, so createFromParcel reads the Synthesis through its creator
 * first and the status string last.
 */
package com.briraren.app.core.model.server

import android.os.Parcel
import android.os.Parcelable

data class SynthesisResult(
    val synthesis: Synthesis,
    override val status: String?
) : BaseResponse {

    override fun isSuccessful(): Boolean {
        return super.isSuccessful()
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        // No marker or length precedes the nested data, so this must stay first to match the
        // reader.
        synthesis.writeToParcel(out, flags)
        out.writeString(status)
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<SynthesisResult>{
            override fun createFromParcel(parcel: Parcel): SynthesisResult {
                return SynthesisResult(
                    Synthesis.CREATOR.createFromParcel(parcel),
                    parcel.readString()
                )
            }

            override fun newArray(size: Int): Array<SynthesisResult?> {
                return arrayOfNulls(size)
            }
        }
    }
}
