package com.briraren.app.core.model.server

import android.os.Parcel
import android.os.Parcelable

class UserResult(
    val user: User?,
    val device_token: String? = null,
    override val status: String? = null
) : BaseResponse {

    override fun isSuccessful(): Boolean {
        return super.isSuccessful()
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        // The marker tells the reader whether user fields follow; without it, device_token and
        // status would be read from the wrong place.
        if (user == null) {
            out.writeInt(0) // this is user is null
        } else {
            out.writeInt(1) // this is user is not null
            user.writeToParcel(out, flags)
        }
        out.writeString(device_token)
        out.writeString(status)
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<UserResult>{
            override fun createFromParcel(parcel: Parcel): UserResult {
                var user: User? = null
                // check is user is not null. If so, read all the data, if not, we pass null (default value)
                if (parcel.readInt() != 0) {
                    // Any non-zero marker counts as present, though writeToParcel only ever writes
                    // 1.
                    user = User.CREATOR.createFromParcel(parcel)
                }
                return UserResult(
                    user,
                    parcel.readString(),
                    parcel.readString()
                )
            }

            override fun newArray(size: Int): Array<UserResult?> {
                return arrayOfNulls(size)
            }
        }
    }
}
