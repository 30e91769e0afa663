/*
 * Stores one week's size, image, language and text as a Room row in week_info_table, and lets it
 * pass between components as a Parcelable. The Parcel carries values by position, not by name, so
 * writeToParcel and createFromParcel must keep the same field order.
 */
package uz.untec.homiladorlikdavri.data.local.entity

import android.os.Parcel
import android.os.Parcelable
import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * With autoGenerate, an id of 0 lets Room assign a new key on insert.
 */
@Entity(tableName = "week_info_table")
data class WeekInfo(
    @PrimaryKey(autoGenerate = true)
    @ColumnInfo(name = "week_id") var id: Long = 0,
    @ColumnInfo(name = "week_number") var week: Int,
    @ColumnInfo(name = "week_length") var length: String = "",
    @ColumnInfo(name = "week_weight") var weight: String = "",
    @ColumnInfo(name = "week_image") var imageId: String = "",
    @ColumnInfo(name = "week_lang") var language: String = "",
    @ColumnInfo(name = "qazo_time") var quota: String = "",
    @ColumnInfo(name = "week_text") var text: String = ""
):Parcelable {
    /**
     * Returns 0 because no field holds a file descriptor.
     */
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeLong(id)
        parcel.writeInt(week)
        parcel.writeString(length)
        parcel.writeString(weight)
        parcel.writeString(imageId)
        parcel.writeString(language)
        parcel.writeString(quota)
        parcel.writeString(text)
    }

    companion object CREATOR : Parcelable.Creator<WeekInfo> {
        override fun createFromParcel(parcel: Parcel): WeekInfo {
            // Reads values back in the order writeToParcel wrote them; readString is nullable, so
            // each !! turns a null read into an exception.
            return WeekInfo(
                parcel.readLong(),
                parcel.readInt(),
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!
            )
        }

        override fun newArray(size: Int): Array<WeekInfo?> {
            return arrayOfNulls(size)
        }
    }
}
