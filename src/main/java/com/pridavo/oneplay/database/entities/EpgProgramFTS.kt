package com.pridavo.oneplay.database.entities

import androidx.room.Entity
import androidx.room.Fts4
import androidx.room.FtsOptions

/**
 * Full-text search table over programme titles, descriptions and categories, as MIGRATION_9_10
 * creates it. programId holds epg_programs.id as text.
 */
@Fts4(tokenizer = FtsOptions.TOKENIZER_PORTER)
@Entity(tableName = "epg_programs_fts")
data class EpgProgramFTS(
    val programId: String?,
    val title: String?,
    val description: String?,
    val category: String?
)
