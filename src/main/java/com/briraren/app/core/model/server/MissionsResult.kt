/*
 * Wraps the server's list of mission requests with a response status and exposes the list as
 * missions. Parceling writes the count, then each mission, then the status, and createFromParcel
 * reads them in that order.
 */
package com.briraren.app.core.model.server

import android.os.Parcel
import android.os.Parcelable

data class MissionsResult(
    private val missionrequests: List<Mission>,
    override val status: String?
) : BaseResponse {
    val missions: List<Mission>
        get() = missionrequests

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        // The count comes first so the reader knows how many missions to read.
        out.writeInt(missionrequests.size)
        for (mission in missionrequests) {
            mission.writeToParcel(out, flags)
        }
        out.writeString(status)
    }

    companion object CREATOR : Parcelable.Creator<MissionsResult> {
        override fun createFromParcel(parcel: Parcel): MissionsResult {
            val size = parcel.readInt()
            val list = ArrayList<Mission>(size)
            repeat(size) { list.add(Mission.CREATOR.createFromParcel(parcel)) }
            return MissionsResult(
                list, parcel.readString()
            )
        }

        override fun newArray(size: Int): Array<MissionsResult?> {
            return arrayOfNulls(size)
        }
    }
}
