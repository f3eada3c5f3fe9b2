package com.pridavo.oneplay.database.entities

import androidx.room.Entity
import androidx.room.Index

/**
 * Links a movie to one of its categories. The key includes providerId, so the same movie id under
 * two providers gives two rows.
 */
@Entity(
    tableName = "movie_categories",
    primaryKeys = ["providerId", "movieId", "categoryId"],
    indices = [
        Index("movieId"),
        Index("categoryId"),
        Index("providerId", "categoryId")
    ]
)
data class MovieCategory(
    val movieId: String,
    val categoryId: String,
    val providerId: String
)
