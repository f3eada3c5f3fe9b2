package com.pridavo.oneplay.ui

import android.app.Dialog
import android.content.Context
import android.util.Log
import android.view.Gravity
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import com.pridavo.oneplay.database.AppDatabase
import com.pridavo.oneplay.models.Movie
import com.pridavo.oneplay.utils.CustomProviderManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * TV options panel for a movie card (long press): add it to or remove it from My List. The
 * callback runs after a change was saved, so the screen can reload its My List rows.
 */
class ShowOptionsTvDialog(
    context: Context,
    private val movie: Movie,
    private val onDataRefreshed: (() -> Unit)? = null
) : Dialog(context) {

    private val database = AppDatabase.getInstance(context)

    init {
        val padding = (24 * context.resources.displayMetrics.density).toInt()
        val myListButton = Button(context).apply {
            text = if (movie.isFavorite) "Remove from My list" else "Add to My list"
            setOnClickListener { toggleMyList() }
        }
        val cancelButton = Button(context).apply {
            text = context.getString(android.R.string.cancel)
            setOnClickListener { dismiss() }
        }
        setContentView(LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(padding, padding, padding, padding)
            addView(TextView(context).apply { text = movie.title; textSize = 20f })
            addView(myListButton)
            addView(cancelButton)
        })
        setCancelable(true)
        setCanceledOnTouchOutside(true)
        window?.setGravity(Gravity.END)
        myListButton.requestFocus()
    }

    private fun toggleMyList() {
        val isFavorite = !movie.isFavorite
        GlobalScope.launch(Dispatchers.IO) {
            try {
                val providerId = CustomProviderManager.getActiveProviderSync()?.id ?: ""
                val stored = database.movieDao().getById(movie.id, providerId)
                database.movieDao().save(movie.copy().apply {
                    (stored ?: movie).let { merge(it) }
                    this.isFavorite = isFavorite
                    this.providerId = providerId
                })
                movie.isFavorite = isFavorite
                withContext(Dispatchers.Main) {
                    onDataRefreshed?.invoke()
                    dismiss()
                }
            } catch (e: Exception) {
                Log.e("ShowOptionsTvDialog", "Error updating My List for ${movie.title}", e)
            }
        }
    }
}
