package com.pridavo.oneplay.models

import android.os.Parcel
import android.os.Parcelable

/**
 * A playable stream: its URL, optional request headers and subtitle files. type is an optional
 * MIME type hint such as "application/x-mpegURL".
 */
data class Video(
    val source: String,
    val subtitles: List<Subtitle> = emptyList(),
    val headers: Map<String, String>? = null,
    val type: String? = null
) {

    data class Subtitle(
        val label: String?,
        val file: String
    )

    /**
     * One way to play an item: id is the format key (e.g. "m3u8"), name the label shown, src the URL.
     */
    data class Server(
        val id: String,
        val name: String,
        val src: String
    )

    /**
     * What is being played, handed to the player screens in intents and navigation arguments.
     * Parcelable is written by hand (no parcelize plugin).
     */
    sealed class Type : Parcelable {

        override fun describeContents(): Int = 0

        data class Movie(
            val id: String,
            val title: String,
            val released: String,
            val poster: String,
            val isAdult: Boolean = false
        ) : Type() {
            override fun writeToParcel(dest: Parcel, flags: Int) {
                dest.writeString(id)
                dest.writeString(title)
                dest.writeString(released)
                dest.writeString(poster)
                dest.writeInt(if (isAdult) 1 else 0)
            }

            companion object {
                @JvmField
                val CREATOR = object : Parcelable.Creator<Movie> {
                    override fun createFromParcel(source: Parcel) = Movie(
                        id = source.readString() ?: "",
                        title = source.readString() ?: "",
                        released = source.readString() ?: "",
                        poster = source.readString() ?: "",
                        isAdult = source.readInt() != 0
                    )

                    override fun newArray(size: Int) = arrayOfNulls<Movie>(size)
                }
            }
        }

        data class Episode(
            val id: String,
            val number: Int,
            val title: String?,
            val poster: String?,
            val tvShow: TvShow,
            val season: Season
        ) : Type() {

            data class TvShow(
                val id: String,
                val title: String,
                val poster: String?,
                val banner: String?
            )

            data class Season(
                val id: String?,
                val number: Int,
                val title: String?
            )

            override fun writeToParcel(dest: Parcel, flags: Int) {
                dest.writeString(id)
                dest.writeInt(number)
                dest.writeString(title)
                dest.writeString(poster)
                dest.writeString(tvShow.id)
                dest.writeString(tvShow.title)
                dest.writeString(tvShow.poster)
                dest.writeString(tvShow.banner)
                dest.writeString(season.id)
                dest.writeInt(season.number)
                dest.writeString(season.title)
            }

            companion object {
                @JvmField
                val CREATOR = object : Parcelable.Creator<Episode> {
                    override fun createFromParcel(source: Parcel) = Episode(
                        id = source.readString() ?: "",
                        number = source.readInt(),
                        title = source.readString(),
                        poster = source.readString(),
                        tvShow = TvShow(
                            id = source.readString() ?: "",
                            title = source.readString() ?: "",
                            poster = source.readString(),
                            banner = source.readString()
                        ),
                        season = Season(
                            id = source.readString(),
                            number = source.readInt(),
                            title = source.readString()
                        )
                    )

                    override fun newArray(size: Int) = arrayOfNulls<Episode>(size)
                }
            }
        }
    }
}
