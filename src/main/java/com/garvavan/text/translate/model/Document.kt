package com.garvavan.text.translate.model

import android.net.Uri
import android.os.Parcel
import android.os.Parcelable

/** A picked document: its uri, name (without extension), MIME type and size in bytes. */
class Document(val uri: Uri, val name: String, val mimeType: String?, val size: Long) : Parcelable {
    constructor(parcel: Parcel) : this(
        parcel.readParcelable(Uri::class.java.classLoader)!!, parcel.readString()!!, parcel.readString(), parcel.readLong()
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeParcelable(uri, flags)
        parcel.writeString(name)
        parcel.writeString(mimeType)
        parcel.writeLong(size)
    }

    override fun describeContents() = 0

    companion object CREATOR : Parcelable.Creator<Document> {
        override fun createFromParcel(parcel: Parcel) = Document(parcel)
        override fun newArray(size: Int) = arrayOfNulls<Document>(size)
    }
}
